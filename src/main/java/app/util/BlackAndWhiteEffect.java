package app.util;

import android.app.Activity;

import live.aha.ui.R;

/**
 * Renders the frame in grey, stretched between a black and a white level so it keeps its contrast.
 */
public final class BlackAndWhiteEffect extends EffectBase {
    public BlackAndWhiteEffect(float intensity) {
        super(intensity);
    }

    @Override
    public final String fragmentSource(TextureType textureType, int width, int height, float value) {
        // Luminance between black and white is stretched to 0..1. The value raises the black
        // level: 0 maps 0.1 to black and 0.9 to white.
        return format(textureType, "varying vec2 interp_tc;\n" +
                "%s" +
                "void main() {\n" +
                "%s" +
                "  float black = %f;\n" +
                "  float white = 0.9;\n" +
                "  float lum = dot(color.rgb, vec3(0.299, 0.587, 0.114));\n" +
                "  float grey = clamp((lum - black) / (white - black), 0.0, 1.0);\n" +
                "  gl_FragColor = vec4(vec3(grey), color.a);\n" +
                "}\n", 0.1f + value * 0.3f);
    }

    @Override
    public final String getLabel(Activity activity) {
        return activity.getString(R.string.effect_value_black_and_white);
    }
}
