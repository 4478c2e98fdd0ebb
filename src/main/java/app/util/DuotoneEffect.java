package app.util;

import android.app.Activity;
import android.graphics.Color;

/**
 * Renders the frame in two colors: dark pixels take the first, light ones the second, with the
 * mix following the luminance.
 */
public final class DuotoneEffect extends EffectBase {
    private final int firstColor;
    private final int secondColor;
    private final String label;

    /**
     * The colors are RGB values such as 0xBC2617; their alpha byte is not read.
     */
    public DuotoneEffect(int firstColor, int secondColor, String label) {
        super(0f);
        this.firstColor = firstColor;
        this.secondColor = secondColor;
        this.label = label;
    }

    @Override
    public final String fragmentSource(TextureType textureType, int width, int height, float value) {
        return format(textureType, "varying vec2 interp_tc;\n" +
                "%s" +
                "void main() {\n" +
                "%s" +
                "  vec3 first = vec3(%f, %f, %f);\n" +
                "  vec3 second = vec3(%f, %f, %f);\n" +
                "  float lum = dot(color.rgb, vec3(0.299, 0.587, 0.114));\n" +
                "  gl_FragColor = vec4(mix(first, second, lum), color.a);\n" +
                "}\n",
                Color.red(firstColor) / 255f, Color.green(firstColor) / 255f, Color.blue(firstColor) / 255f,
                Color.red(secondColor) / 255f, Color.green(secondColor) / 255f, Color.blue(secondColor) / 255f);
    }

    @Override
    public final String getLabel(Activity activity) {
        // The label is the one given at construction, so two duotones can be told apart.
        return label;
    }
}
