package app.util;

import android.app.Activity;

import live.aha.ui.R;

/**
 * Looks like film developed in the wrong chemicals: hard red and green, a flat yellowish blue.
 */
public final class CrossProcessEffect extends EffectBase {
    public CrossProcessEffect(float intensity) {
        super(intensity);
    }

    @Override
    public final String fragmentSource(TextureType textureType, int width, int height, float value) {
        // Red and green go through an S-curve (0.25 gives 0.125, 0.75 gives 0.875), blue is
        // squeezed into 0.25..0.75. The value is not used.
        return wrap(textureType, "varying vec2 interp_tc;\n" +
                "%s" +
                "void main() {\n" +
                "%s" +
                "  vec3 low = 2.0 * color.rgb * color.rgb;\n" +
                "  vec3 high = 1.0 - 2.0 * (1.0 - color.rgb) * (1.0 - color.rgb);\n" +
                "  vec3 s = mix(low, high, step(0.5, color.rgb));\n" +
                "  gl_FragColor = vec4(s.r, s.g, color.b * 0.5 + 0.25, color.a);\n" +
                "}\n");
    }

    @Override
    public final String getLabel(Activity activity) {
        return activity.getString(R.string.effect_value_cross_process);
    }
}
