package app.util;

import android.app.Activity;

import live.aha.ui.R;

/**
 * Lights up the shadows and leaves the highlights nearly as they are.
 */
public final class FillLightEffect extends EffectBase {
    public FillLightEffect(float intensity) {
        super(intensity);
    }

    @Override
    public final String fragmentSource(TextureType textureType, int width, int height, float value) {
        // The lift is strongest for dark pixels: with strength 0.3 a black pixel becomes 0.3 and
        // a white one stays white.
        return format(textureType, "varying vec2 interp_tc;\n" +
                "%s" +
                "void main() {\n" +
                "%s" +
                "  float strength = %f;\n" +
                "  float lum = dot(color.rgb, vec3(0.299, 0.587, 0.114));\n" +
                "  float shadow = (1.0 - lum) * (1.0 - lum);\n" +
                "  gl_FragColor = vec4(color.rgb + strength * shadow * (1.0 - color.rgb), color.a);\n" +
                "}\n", value);
    }

    @Override
    public final String getLabel(Activity activity) {
        return activity.getString(R.string.effect_value_fill_light);
    }
}
