/*
 * A shader effect that turns the frame into a grid of coarse colour cells and smooths between
 * neighbouring cells. It has one shader for YUV plane textures and one for external OES textures,
 * and always uses the label "GaussianBlur".
 */
package app.util;

import android.app.Activity;

public final class BlurEffect extends EffectBase {
    public BlurEffect(float intensity) {
        super(intensity);
    }

    @Override
    public final String buildShader(TextureType textureType, int width, int height, float value) {
        // Any texture type other than OES is read as three separate y, u and v planes. This branch
        // converts them to RGB, with u and v centred on 0.5. The OES branch samples RGB directly.
        if (!textureType.equals(TextureType.OES)) {
            return """
                    varying vec2 interp_tc;

                    uniform sampler2D y_tex;
                    uniform sampler2D u_tex;
                    uniform sampler2D v_tex;

                    float blur_threshold = 20.0;
                    vec3 mosaic(vec2 position) {
                        vec2 p = floor(position) / blur_threshold;
                      float y = texture2D(y_tex, p).r;
                      float u = texture2D(u_tex, p).r - 0.5;
                      float v = texture2D(v_tex, p).r - 0.5;
                      return vec3(y + 1.403 * v,                       y - 0.344 * u - 0.714 * v,                       y + 1.77 * u);
                    }
                    vec2 sw(vec2 p) {return vec2( floor(p.x) , floor(p.y) );}
                    vec2 se(vec2 p) {return vec2( ceil(p.x) , floor(p.y) );}
                    vec2 nw(vec2 p) {return vec2( floor(p.x) , ceil(p.y) );}
                    vec2 ne(vec2 p) {return vec2( ceil(p.x) , ceil(p.y) );}
                    vec3 blur(vec2 p) {
                    vec2 inter = smoothstep(0., 1., fract(p));
                    vec3 s = mix(mosaic(sw(p)), mosaic(se(p)), inter.x);
                    vec3 n = mix(mosaic(nw(p)), mosaic(ne(p)), inter.x);
                    return mix(s, n, inter.y);
                    }
                    void main() {
                      gl_FragColor = vec4(blur(interp_tc *blur_threshold), 1.0);
                    }
                    """;
        }
        // The coordinate is scaled by blur_threshold 20 and then floored, so it samples a 20 by 20
        // grid of cells. blur mixes the four neighbouring cells with smoothstep weights. For
        // example, x 0.33 gives p 6.6, which mixes cell 6 by 0.352 and cell 7 by 0.648, because
        // smoothstep(0.6) is 0.648.
        return """
                uniform samplerExternalOES oes_tex;
                float blur_threshold = 20.0;
                varying vec2 interp_tc;
                vec3 mosaic(vec2 position) {
                    vec2 p = floor(position) / blur_threshold;
                    return texture2D(oes_tex, p).rgb;
                }
                vec2 sw(vec2 p) {return vec2( floor(p.x) , floor(p.y) );}
                vec2 se(vec2 p) {return vec2( ceil(p.x) , floor(p.y) );}
                vec2 nw(vec2 p) {return vec2( floor(p.x) , ceil(p.y) );}
                vec2 ne(vec2 p) {return vec2( ceil(p.x) , ceil(p.y) );}
                vec3 blur(vec2 p) {
                vec2 inter = smoothstep(0., 1., fract(p));
                vec3 s = mix(mosaic(sw(p)), mosaic(se(p)), inter.x);
                vec3 n = mix(mosaic(nw(p)), mosaic(ne(p)), inter.x);
                return mix(s, n, inter.y);
                }
                void main() {
                  gl_FragColor = vec4(blur(interp_tc *blur_threshold), 1.0);
                }
                """;
    }

    @Override
    public final String getLabel(Activity activity) {
        // The label is a fixed string, not a string resource.
        return "GaussianBlur";
    }
}
