/*
 * Builds a GLSL fragment shader that recolours each pixel by multiplying its RGB by a fixed 3x3
 * sepia matrix and capping each channel at 1.0. The matrix is written into the shader source as
 * constants. The sampler setup depends on whether the input is one external OES texture or
 * separate Y, U and V planes.
 */
package app.util;

import android.app.Activity;

import java.util.Locale;

import live.aha.ui.R;

public final class SepiaEffect extends EffectBase
{
    @Override
    public final String buildShader(TextureType textureType, int width, int height, float value)
    {
        // Coefficients in the order they are assigned below; GLSL indexes mat3 as [column][row],
        // so entries 0, 3 and 6 weight red, green and blue into the output red. For white (1,1,1),
        // red becomes about 1.351 and green 1.203, both capped to 1.0, while blue stays about
        // 0.938.
        float[] sepiamatrix = new float[]{
            (float) 0.3930664F, (float) 0.3491211F, (float) 0.27197266F,
            (float) 0.76904297F, (float) 0.68603516F, (float) 0.53564453F,
            (float) 0.18896484F, (float) 0.16796875F, (float) 0.13085938F,
        };

        // %s on a float uses Float.toString, so the literals carry a dot as decimal separator
        // whatever the default locale is.
        String matrixstr =
            String.format("  matrix[0][0]=%s;\n", sepiamatrix[0]) +
            String.format("  matrix[0][1]=%s;\n", sepiamatrix[1]) +
            String.format("  matrix[0][2]=%s;\n", sepiamatrix[2]) +
            String.format("  matrix[1][0]=%s;\n", sepiamatrix[3]) +
            String.format("  matrix[1][1]=%s;\n", sepiamatrix[4]) +
            String.format("  matrix[1][2]=%s;\n", sepiamatrix[5]) +
            String.format("  matrix[2][0]=%s;\n", sepiamatrix[6]) +
            String.format("  matrix[2][1]=%s;\n", sepiamatrix[7]) +
            String.format("  matrix[2][2]=%s;\n", sepiamatrix[8]);

        if (TextureType.OES.equals(textureType))
        {
            Locale locale = Locale.ENGLISH;
            String fragmentShader =
                "uniform samplerExternalOES oes_tex;\n" +
                " mat3 matrix;\n" +
                "varying vec2 interp_tc;\n" +
                "void main() {\n" +
                matrixstr +
                "  vec4 color = texture2D(oes_tex, interp_tc);\n" +
                "  vec3 new_color = min(matrix * color.rgb, 1.0);\n" +
                "  gl_FragColor = vec4(new_color.rgb, color.a);\n" +
                "}\n";

            return fragmentShader;
        }
        else
        {
            // Each plane comes from its own texture; u and v are shifted down by 0.5 and combined
            // with y into RGB before the matrix is applied, with alpha fixed at 1.
            Locale locale = Locale.ENGLISH;
            String fragmentShader =
                "uniform sampler2D y_tex;\n" +
                "uniform sampler2D u_tex;\n" +
                "uniform sampler2D v_tex;\n" +
                " mat3 matrix;\n" +
                "varying vec2 interp_tc;\n" +
                "void main() {\n" +
                matrixstr +
                "  float y = texture2D(y_tex, interp_tc).r;\n" +
                "  float u = texture2D(u_tex, interp_tc).r - 0.5;\n" +
                "  float v = texture2D(v_tex, interp_tc).r - 0.5;\n" +
                "  vec4 color = vec4(y + 1.403 * v," +
                "                       y - 0.344 * u - 0.714 * v," +
                "                       y + 1.77 * u, 1);\n" +
                "  vec3 new_color = min(matrix * color.rgb, 1.0);\n" +
                "  gl_FragColor = vec4(new_color.rgb, color.a);\n" +
                "}\n";

            return fragmentShader;
        }
    }

    @Override
    public final String getLabel(Activity activity)
    {
        return activity.getString(R.string.effect_value_sepia);
    }

    public SepiaEffect(float value)
    {
        super(value);
    }
}
