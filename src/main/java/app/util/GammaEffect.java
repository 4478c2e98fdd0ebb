/*
 * A shader effect that raises each RGB channel to a gamma power taken from the value, keeps alpha,
 * and uses a localized label.
 */
package app.util;

import android.app.Activity;

import live.aha.ui.R;

public final class GammaEffect extends EffectBase {
    public GammaEffect(float intensity) {
        super(intensity);
    }

    @Override
    public final String buildShader(TextureType textureType, int width, int height, float value) {
        // The value is doubled to get the gamma. For example, 0.5 gives a gamma of 1.0, which
        // leaves the colours unchanged, while 1.0 gives 2.0, which darkens the mid-tones. The "%s"
        // slots and the %f are passed to format.
        return format(textureType, "varying vec2 interp_tc;\n" +
                "%s" +
                "void main() {\n" +
                "%s" +
                "float gamma=%f;\n" +
                "gl_FragColor = vec4(pow(color.rgb, vec3(gamma)), color.w);\n" +
                "}\n", value * 2f);
    }

    @Override
    public final String getLabel(Activity activity) {
        return activity.getString(R.string.effect_value_gamma);
    }
}
