/*
 * Builds GLSL fragment shader source that turns each pixel grey by weighted luminance and then
 * blends in a fixed blue.
 */
package app.util;

import android.app.Activity;
import android.graphics.Color;

import live.aha.ui.R;

/**
 * Effect that renders the image in shades of a fixed blue tint.
 */
public final class TintEffect extends EffectBase {

    public TintEffect() {
        super(0f);
    }

    @Override
    public final String buildShader(TextureType texType, int width, int height,
                                 float arg) {
        final float[] color_ratio = {0.21f, 0.71f, 0.07f};
        // Color.red, green and blue of this value give 0, 0 and 255, so tint becomes (0.0, 0.0,
        // 1.0).
        final int tint_value = -16776961 /* 0xFF0000FF */;
        final float rint = Color.red(tint_value) / 255.0f;
        final float g = Color.green(tint_value) / 255.0f;
        final float gint = g;
        final float b = Color.blue(tint_value) / 255.0f;
        final float bint = b;
        final float[] tint = { rint, gint, bint };
        // Java's float-to-string conversion always includes a decimal point, so these read as GLSL
        // float literals; the assignments land inside main, because tint and color_ratio are
        // declared as plain globals.
        final String colorRatioStr =
                "color_ratio[0] = " + color_ratio[0] + ";\n" +
                "color_ratio[1] = " + color_ratio[1] + ";\n" +
                "color_ratio[2] = " + color_ratio[2] + ";\n" +
                "tint[0] = " + tint[0] + ";\n" +
                "tint[1] = " + tint[1] + ";\n" +
                "tint[2] = " + tint[2] + ";\n";

        // Closes main. A white pixel gives avg_color 0.99 and new_color (0.792, 0.792, 0.992), and
        // min caps each channel at 1.0.
        final String mixStr =
                // Compute mean intensity.
                "  float avg_color = dot(color_ratio, color.rgb);\n" +
                "  vec3 new_color = min(0.8 * avg_color + 0.2 * tint, 1.0);\n" +
                "  gl_FragColor = vec4(new_color.rgb, color.a);\n}\n";

        // External OES textures are sampled directly; any other type is read as three Y, U and V
        // planes and converted to RGB before the shared mixing code.
        if (TextureType.OES.equals(texType)) {
            return "uniform samplerExternalOES oes_tex;\n" +
                    " vec3 tint;\n" +
                    " vec3 color_ratio;\n" +
                    "varying vec2 interp_tc;\n" +
                    "void main() {\n" +
                    "  vec4 color = texture2D(oes_tex, interp_tc);\n" +
                    colorRatioStr + mixStr;
        }
        return "uniform sampler2D y_tex;\n" +
                "uniform sampler2D u_tex;\n" +
                "uniform sampler2D v_tex;\n" +
                " vec3 tint;\n" +
                " vec3 color_ratio;\n" +
                "varying vec2 interp_tc;\n" +
                "void main() {\n" +
                "  float y = texture2D(y_tex, interp_tc).r;\n" +
                "  float u = texture2D(u_tex, interp_tc).r - 0.5;\n" +
                "  float v = texture2D(v_tex, interp_tc).r - 0.5;\n" +
                // YUV to RGB conversion.
                "  vec4 color = vec4(y + 1.403 * v, " +
                "                      y - 0.344 * u - 0.714 * v, " +
                "                      y + 1.77 * u, 1);\n" +
                colorRatioStr + mixStr;
    }

    @Override
    public final String getLabel(Activity activity) {
        return activity.getString(R.string.effect_value_tint);
    }
}
