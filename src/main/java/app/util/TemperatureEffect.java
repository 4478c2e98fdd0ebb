package app.util;

import android.app.Activity;

import live.aha.ui.R;

/**
 * Warms the frame toward red or cools it toward blue.
 */
public final class TemperatureEffect extends EffectBase {
    public TemperatureEffect(float intensity) {
        super(intensity);
    }

    @Override
    public final String fragmentSource(TextureType textureType, int width, int height, float value) {
        // 0.5 leaves colors unchanged, higher values warm and lower ones cool. 0.7 gives a shift
        // of 0.4: red times 1.08 and blue times 0.92.
        return format(textureType, "varying vec2 interp_tc;\n" +
                "%s" +
                "void main() {\n" +
                "%s" +
                "  float shift = %f;\n" +
                "  vec3 rgb = color.rgb * vec3(1.0 + 0.2 * shift, 1.0, 1.0 - 0.2 * shift);\n" +
                "  gl_FragColor = vec4(clamp(rgb, 0.0, 1.0), color.a);\n" +
                "}\n", value * 2f - 1f);
    }

    @Override
    public final String getLabel(Activity activity) {
        return activity.getString(R.string.effect_value_temperature);
    }
}
