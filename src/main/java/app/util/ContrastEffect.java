package app.util;

import android.app.Activity;

import live.aha.ui.R;

/**
 * Spreads the channels away from mid grey, or pulls them toward it.
 */
public final class ContrastEffect extends EffectBase {
    public ContrastEffect(float intensity) {
        super(intensity);
    }

    @Override
    public final String fragmentSource(TextureType textureType, int width, int height, float value) {
        // The value is doubled: 0.5 leaves colors unchanged, 0.8 spreads them by 1.6 around 0.5.
        return format(textureType, "varying vec2 interp_tc;\n" +
                "%s" +
                "void main() {\n" +
                "%s" +
                "  float contrast = %f;\n" +
                "  gl_FragColor = vec4(clamp((color.rgb - 0.5) * contrast + 0.5, 0.0, 1.0), color.a);\n" +
                "}\n", value * 2f);
    }

    @Override
    public final String getLabel(Activity activity) {
        return activity.getString(R.string.effect_value_contrast);
    }
}
