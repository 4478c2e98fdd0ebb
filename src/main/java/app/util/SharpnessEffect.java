/*
 * Builds a GLSL fragment shader that sharpens an image by comparing each pixel with four nearby
 * samples and pushing it away from their summed difference. The texel size from width and height
 * and the strength value are baked into the source as literals, so a new shader is needed whenever
 * any of them changes. One branch reads a single external OES texture. The other reads Y, U and V
 * planes and converts every sample to RGB itself.
 */
package app.util;

import android.app.Activity;

import live.aha.ui.R;

public final class SharpnessEffect extends EffectBase
{
    @Override
    public final String buildShader(TextureType textureType, int width, int height, float value)
    {
        // One texel in normalized texture coordinates, e.g. width 640 gives 0.0015625.
        // Float.toString prints values below 0.001 in exponent form, such as 9.765625E-4 for width
        // 1024, which GLSL float literals accept. It also always prints a decimal point or
        // exponent, so value 1 becomes 1.0 and stays a float literal.
        float stepsizeX = 1.0F / width;
        float stepsizeY = 1.0F / height;

        if (TextureType.OES.equals(textureType))
        {
            // The four samples sit at (-0.5, -1), (-1, +0.5), (+1, -0.5) and (+1, +0.5) texels
            // from the centre, and each adds its RGB minus the centre's to nbr_color. Output is
            // centre minus 2*scale*nbr_color: with centre 0.5, all neighbours 0.4 and scale 1,
            // nbr_color is -0.4 and the result 1.3. The shader does no clamping, and a flat area
            // or scale 0 leaves the pixel unchanged.
            String fragmentShader =
                "uniform samplerExternalOES oes_tex;\n" +
                " float scale;\n" +
                " float stepsizeX;\n" +
                " float stepsizeY;\n" +
                "varying vec2 interp_tc;\n" +
                "void main() {\n" +
                "stepsizeX = " + stepsizeX + ";\n" +
                "stepsizeY = " + stepsizeY + ";\n" +
                "scale = " + value + ";\n" +
                "  vec3 nbr_color = vec3(0.0, 0.0, 0.0);\n" +
                "  vec2 coord;\n" +
                "  vec4 color = texture2D(oes_tex, interp_tc);\n" +
                "  coord.x = interp_tc.x - 0.5 * stepsizeX;\n" +
                "  coord.y = interp_tc.y - stepsizeY;\n" +
                "  nbr_color += texture2D(oes_tex, coord).rgb - color.rgb;\n" +
                "  coord.x = interp_tc.x - stepsizeX;\n" +
                "  coord.y = interp_tc.y + 0.5 * stepsizeY;\n" +
                "  nbr_color += texture2D(oes_tex, coord).rgb - color.rgb;\n" +
                "  coord.x = interp_tc.x + stepsizeX;\n" +
                "  coord.y = interp_tc.y - 0.5 * stepsizeY;\n" +
                "  nbr_color += texture2D(oes_tex, coord).rgb - color.rgb;\n" +
                "  coord.x = interp_tc.x + stepsizeX;\n" +
                "  coord.y = interp_tc.y + 0.5 * stepsizeY;\n" +
                "  nbr_color += texture2D(oes_tex, coord).rgb - color.rgb;\n" +
                "  gl_FragColor = vec4(color.rgb - 2.0 * scale * nbr_color, color.a);\n" +
                "}\n";

            return fragmentShader;
        }
        else
        {
            // Same kernel as the OES branch, but each of the four neighbours needs its own Y, U
            // and V lookups and RGB conversion, reusing the y, u and v variables, before its
            // difference from the centre is added; alpha is fixed at 1.
            String fragmentShader =
                "uniform sampler2D y_tex;\n" +
                "uniform sampler2D u_tex;\n" +
                "uniform sampler2D v_tex;\n" +
                " float scale;\n" +
                " float stepsizeX;\n" +
                " float stepsizeY;\n" +
                "varying vec2 interp_tc;\n" +
                "void main() {\n" +
                "stepsizeX = " + stepsizeX + ";\n" +
                "stepsizeY = " + stepsizeY + ";\n" +
                "scale = " + value + ";\n" +
                "  vec3 nbr_color = vec3(0.0, 0.0, 0.0);\n" +
                "  vec2 coord;\n" +
                "  float y = texture2D(y_tex, interp_tc).r;\n" +
                "  float u = texture2D(u_tex, interp_tc).r - 0.5;\n" +
                "  float v = texture2D(v_tex, interp_tc).r - 0.5;\n" +
                "  vec4 color = vec4(y + 1.403 * v," +
                "                       y - 0.344 * u - 0.714 * v," +
                "                       y + 1.77 * u, 1);\n" +
                "  coord.x = interp_tc.x - 0.5 * stepsizeX;\n" +
                "  coord.y = interp_tc.y - stepsizeY;\n" +
                "   y = texture2D(y_tex, coord).r;\n" +
                "   u = texture2D(u_tex, coord).r - 0.5;\n" +
                "   v = texture2D(v_tex, coord).r - 0.5;\n" +
                "  vec4 color1 = vec4(y + 1.403 * v," +
                "                       y - 0.344 * u - 0.714 * v," +
                "                       y + 1.77 * u, 1);\n" +
                "  nbr_color += color1.rgb - color.rgb;\n" +
                "  coord.x = interp_tc.x - stepsizeX;\n" +
                "  coord.y = interp_tc.y + 0.5 * stepsizeY;\n" +
                "   y = texture2D(y_tex, coord).r;\n" +
                "   u = texture2D(u_tex, coord).r - 0.5;\n" +
                "   v = texture2D(v_tex, coord).r - 0.5;\n" +
                "  vec4 color2 = vec4(y + 1.403 * v," +
                "                       y - 0.344 * u - 0.714 * v," +
                "                       y + 1.77 * u, 1);\n" +
                "  nbr_color += color2.rgb - color.rgb;\n" +
                "  coord.x = interp_tc.x + stepsizeX;\n" +
                "  coord.y = interp_tc.y - 0.5 * stepsizeY;\n" +
                "   y = texture2D(y_tex, coord).r;\n" +
                "   u = texture2D(u_tex, coord).r - 0.5;\n" +
                "   v = texture2D(v_tex, coord).r - 0.5;\n" +
                "  vec4 color3 = vec4(y + 1.403 * v," +
                "                       y - 0.344 * u - 0.714 * v," +
                "                       y + 1.77 * u, 1);\n" +
                "  nbr_color += color3.rgb - color.rgb;\n" +
                "  coord.x = interp_tc.x + stepsizeX;\n" +
                "  coord.y = interp_tc.y + 0.5 * stepsizeY;\n" +
                "   y = texture2D(y_tex, coord).r;\n" +
                "   u = texture2D(u_tex, coord).r - 0.5;\n" +
                "   v = texture2D(v_tex, coord).r - 0.5;\n" +
                "  vec4 color4 = vec4(y + 1.403 * v," +
                "                       y - 0.344 * u - 0.714 * v," +
                "                       y + 1.77 * u, 1);\n" +
                "  nbr_color += color4.rgb - color.rgb;\n" +
                "  gl_FragColor = vec4(color.rgb - 2.0 * scale * nbr_color, color.a);\n" +
                "}\n";

            return fragmentShader;
        }
    }

    @Override
    public final String getLabel(Activity activity)
    {
        return activity.getString(R.string.effect_value_sharpness);
    }

    public SharpnessEffect(float value)
    {
        super(value);
    }
}
