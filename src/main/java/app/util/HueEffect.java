package app.util;

import android.app.Activity;

import live.aha.ui.R;

/**
 * Turns every color around the grey axis, shifting the hue and keeping the brightness.
 */
public final class HueEffect extends EffectBase {
    public HueEffect(float intensity) {
        super(intensity);
    }

    @Override
    public final String fragmentSource(TextureType textureType, int width, int height, float value) {
        // The value is the part of a full turn: 0.9 turns the hues by 324 degrees. The rotation
        // about the unit grey axis k follows Rodrigues' formula.
        return format(textureType, "varying vec2 interp_tc;\n" +
                "%s" +
                "void main() {\n" +
                "%s" +
                "  float angle = %f;\n" +
                "  vec3 k = vec3(0.57735);\n" +
                "  float c = cos(angle);\n" +
                "  vec3 rgb = color.rgb * c + cross(k, color.rgb) * sin(angle) + k * dot(k, color.rgb) * (1.0 - c);\n" +
                "  gl_FragColor = vec4(clamp(rgb, 0.0, 1.0), color.a);\n" +
                "}\n", value * 2f * (float) Math.PI);
    }

    @Override
    public final String getLabel(Activity activity) {
        return activity.getString(R.string.effect_value_hue);
    }
}
