package app.util;

import android.app.Activity;

import live.aha.ui.R;

/**
 * Toy-camera look: strong colors and contrast with dark corners.
 */
public final class LomoEffect extends EffectBase {
    public LomoEffect(float intensity) {
        super(intensity);
    }

    @Override
    public final String fragmentSource(TextureType textureType, int width, int height, float value) {
        // Saturation 1.5 and contrast 1.3 around mid grey, then a vignette measured with the
        // longer side as 1 (see DocumentaryEffect). The value is not used.
        final float scaleX = width > height ? 1f : (float) width / height;
        final float scaleY = width > height ? (float) height / width : 1f;
        return format(textureType, "varying vec2 interp_tc;\n" +
                "%s" +
                "void main() {\n" +
                "%s" +
                "  float lum = dot(color.rgb, vec3(0.299, 0.587, 0.114));\n" +
                "  vec3 rgb = mix(vec3(lum), color.rgb, 1.5);\n" +
                "  rgb = (rgb - 0.5) * 1.3 + 0.5;\n" +
                "  float dist = length((interp_tc - vec2(0.5, 0.5)) * vec2(%f, %f));\n" +
                "  float lumen = 1.0 - 0.8 * smoothstep(0.25, 0.65, dist);\n" +
                "  gl_FragColor = vec4(clamp(rgb * lumen, 0.0, 1.0), color.a);\n" +
                "}\n", scaleX, scaleY);
    }

    @Override
    public final String getLabel(Activity activity) {
        return activity.getString(R.string.effect_value_lomo);
    }
}
