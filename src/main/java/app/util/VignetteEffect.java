/*
 * Builds GLSL fragment shader source that darkens each pixel more the farther it lies from the
 * image centre, with the edge of the darkening set by arg.
 */
package app.util;

import android.app.Activity;

import live.aha.ui.R;

/**
 * Effect which renders the picture with darkened borders.
 */
public final class VignetteEffect extends EffectBase {

    public VignetteEffect() {
        super(0.8f);
    }

    @Override
    public final String buildShader(TextureType texType, int width, int height,
                                 float arg) {
        // The longer side is normalised to 1 so distance is measured in proportion; a 1280x720
        // frame gives scale (1, 0.5625).
        final float[] scale = new float[2];
        if (width > height) {
            scale[0] = 1.0f;
            scale[1] = (float) height / width;
        } else {
            scale[0] = (float) width / height;
            scale[1] = 1.0f;
        }

        // Half the diagonal of the scaled rectangle, the distance from centre to corner: for (1,
        // 0.5625) it is about 0.574, so inv_max_distance is about 1.74.
        final float max_distance = (float) Math.sqrt(
                scale[1] * scale[1] + scale[0] * scale[0]) * 0.5f;
        final float inv_max_distance = 1.0f / max_distance;
        // Larger arg pulls the dark edge inward: arg 0 gives 1.3, beyond the corners, and arg 1
        // gives 0.6.
        final float range = 1.3f - (float) Math.sqrt(arg) * 0.7f;
        final float luminance = 0.85f;
        final String preamble =
                "scale[0] = " + scale[0] + ";\n" +
                "scale[1] = " + scale[1] + ";\n" +
                "inv_max_dist = " + inv_max_distance + ";\n" +
                "shade = " + luminance + ";\n" +
                "range = " + range + ";\n";
        // A logistic curve in the normalised distance: near the centre lumen is close to 1.0,
        // where dist * inv_max_dist equals range it is 0.575, and far past range it falls toward
        // 1.0 - shade, 0.15.
        final String algo =
                // Darkening grows with the distance from the center.
                "  const float slope = 20.0;\n" +
                "  vec2 coord = interp_tc - vec2(0.5, 0.5);\n" +
                "  float dist = length(coord * scale);\n" +
                "  float lumen = shade / (1.0 + exp((dist * inv_max_dist" +
                                    " - range) * slope)) + (1.0 - shade);\n";
        // Both branches share the preamble and falloff; only sampling differs, with OES textures
        // read directly and other types converted from three YUV planes.
        if (TextureType.OES.equals(texType)) {
            return "uniform samplerExternalOES oes_tex;\n" +
                            " float range;\n" +
                            " float inv_max_dist;\n" +
                            " float shade;\n" +
                            " vec2 scale;\n" +
                            "varying vec2 interp_tc;\n" +
                            "void main() {\n" +
                            preamble + algo + "" +
                            "  vec4 color = texture2D(oes_tex, interp_tc);\n" +
                            "  gl_FragColor = vec4(color.rgb * lumen, color.a);\n" +
                            "}\n";
        }
        return "uniform sampler2D y_tex;\n" +
                "uniform sampler2D u_tex;\n" +
                "uniform sampler2D v_tex;\n" +
                " float range;\n" +
                " float inv_max_dist;\n" +
                " float shade;\n" +
                " vec2 scale;\n" +
                "varying vec2 interp_tc;\n" +
                "void main() {\n" +
                preamble + algo + "" +
                "  float y = texture2D(y_tex, interp_tc).r;\n" +
                "  float u = texture2D(u_tex, interp_tc).r - 0.5;\n" +
                "  float v = texture2D(v_tex, interp_tc).r - 0.5;\n" +
                // YUV to RGB conversion.
                "  vec4 color = vec4(y + 1.403 * v, " +
                "                      y - 0.344 * u - 0.714 * v, " +
                "                      y + 1.77 * u, 1);\n" +
                "  gl_FragColor = vec4(color.rgb * lumen, color.a);\n" +
                "}\n";
    }

    @Override
    public final String getLabel(Activity activity) {
        return activity.getString(R.string.effect_value_vignette);
    }
}
