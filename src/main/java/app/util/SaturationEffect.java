package app.util;

import android.app.Activity;

import live.aha.ui.R;

/**
 * Moves each pixel away from its grey value, or toward it, to change the saturation.
 */
public final class SaturationEffect extends EffectBase {
    public SaturationEffect(float intensity) {
        super(intensity);
    }

    @Override
    public final String fragmentSource(TextureType textureType, int width, int height, float value) {
        // 0 leaves colors unchanged, 0.3 gives 1.3 times the saturation and -1 gives grey.
        return format(textureType, "varying vec2 interp_tc;\n" +
                "%s" +
                "void main() {\n" +
                "%s" +
                "  float saturation = %f;\n" +
                "  float lum = dot(color.rgb, vec3(0.299, 0.587, 0.114));\n" +
                "  gl_FragColor = vec4(clamp(mix(vec3(lum), color.rgb, saturation), 0.0, 1.0), color.a);\n" +
                "}\n", 1f + value);
    }

    @Override
    public final String getLabel(Activity activity) {
        return activity.getString(R.string.effect_value_saturation);
    }
}
