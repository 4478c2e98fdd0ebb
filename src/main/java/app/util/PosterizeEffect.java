package app.util;

import android.app.Activity;

import live.aha.ui.R;

/**
 * Cuts every channel down to a few flat levels.
 */
public final class PosterizeEffect extends EffectBase {
    public PosterizeEffect(float intensity) {
        super(intensity);
    }

    @Override
    public final String fragmentSource(TextureType textureType, int width, int height, float value) {
        // 0 gives six levels per channel and 1 gives two: with six, 0.3 falls to 1/5 and 1.0
        // stays 1.0.
        return format(textureType, "varying vec2 interp_tc;\n" +
                "%s" +
                "void main() {\n" +
                "%s" +
                "  float levels = %f;\n" +
                "  gl_FragColor = vec4(floor(color.rgb * (levels - 0.001)) / (levels - 1.0), color.a);\n" +
                "}\n", 6f - value * 4f);
    }

    @Override
    public final String getLabel(Activity activity) {
        return activity.getString(R.string.effect_value_posterize);
    }
}
