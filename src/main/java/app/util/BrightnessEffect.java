package app.util;

import android.app.Activity;

import live.aha.ui.R;

/**
 * Scales every channel by a brightness factor.
 */
public final class BrightnessEffect extends EffectBase {
    public BrightnessEffect(float intensity) {
        super(intensity);
    }

    @Override
    public final String fragmentSource(TextureType textureType, int width, int height, float value) {
        // As in GammaEffect, the value is doubled: 0.5 leaves colors unchanged, 0.7 multiplies
        // them by 1.4.
        return format(textureType, "varying vec2 interp_tc;\n" +
                "%s" +
                "void main() {\n" +
                "%s" +
                "  float brightness = %f;\n" +
                "  gl_FragColor = vec4(min(color.rgb * brightness, 1.0), color.a);\n" +
                "}\n", value * 2f);
    }

    @Override
    public final String getLabel(Activity activity) {
        return activity.getString(R.string.effect_value_brightness);
    }
}
