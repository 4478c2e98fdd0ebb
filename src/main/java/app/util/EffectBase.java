package app.util;

import android.app.Activity;

import java.util.Locale;

/**
 * Base of the shader effects. An effect is a GLSL fragment shader over a video frame, held either
 * in one external OES texture (camera frames, sampled as RGB through oes_tex) or in three planar
 * YUV textures (y_tex, u_tex, v_tex). The vertex shader hands the texture coordinate over in
 * interp_tc. Subclasses write the shader body in buildShader or in fragmentSource; the renderer
 * takes the finished text from getFragmentShader.
 */
public abstract class EffectBase {

    public enum TextureType {
        OES,
        YUV
    }

    /** Strength of the effect, handed to the shader builders as their value. */
    private final float intensity;

    public EffectBase(float intensity) {
        this.intensity = intensity;
    }

    /**
     * The whole fragment shader for an OES texture of the given view size: the extension and
     * precision lines, then the subclass's text.
     */
    public final String getFragmentShader(int width, int height) {
        return "#extension GL_OES_EGL_image_external : require\n" +
                "precision mediump float;\n" +
                buildShader(TextureType.OES, width, height, intensity);
    }

    /**
     * The shader text for the given texture type, without the extension and precision lines (the
     * WebRTC renderers put their own in front).
     */
    public final String getFragmentShader(TextureType textureType, int width, int height) {
        return buildShader(textureType, width, height, intensity);
    }

    /**
     * The shader text without the extension and precision lines. By default it is the one that
     * fragmentSource writes.
     */
    public String buildShader(TextureType textureType, int width, int height, float value) {
        return fragmentSource(textureType, width, height, value);
    }

    /**
     * The shader text written from a template (see wrap); by default the frame unchanged.
     */
    public String fragmentSource(TextureType textureType, int width, int height, float value) {
        return wrap(textureType, "varying vec2 interp_tc;\n" +
                "%s" +
                "void main() {\n" +
                "%s" +
                "  gl_FragColor = color;\n" +
                "}\n");
    }

    public abstract String getLabel(Activity activity);

    /**
     * Fills a template's first two %s: the sampler uniforms of the texture type, then the lines
     * (inside main) that declare vec4 color and read the pixel at interp_tc into it as RGB.
     */
    protected static String wrap(TextureType textureType, String template) {
        return format(textureType, template);
    }

    /**
     * Like wrap, with further arguments for the template's later placeholders. Numbers are
     * written with a dot in every locale, as GLSL needs.
     */
    protected static String format(TextureType textureType, String template, Object... args) {
        final Object[] all = new Object[args.length + 2];
        if (TextureType.OES.equals(textureType)) {
            all[0] = "uniform samplerExternalOES oes_tex;\n";
            all[1] = "  vec4 color = texture2D(oes_tex, interp_tc);\n";
        } else {
            all[0] = "uniform sampler2D y_tex;\n" +
                    "uniform sampler2D u_tex;\n" +
                    "uniform sampler2D v_tex;\n";
            all[1] = "  float y = texture2D(y_tex, interp_tc).r;\n" +
                    "  float u = texture2D(u_tex, interp_tc).r - 0.5;\n" +
                    "  float v = texture2D(v_tex, interp_tc).r - 0.5;\n" +
                    "  vec4 color = vec4(y + 1.403 * v, " +
                    "                      y - 0.344 * u - 0.714 * v, " +
                    "                      y + 1.77 * u, 1);\n";
        }
        System.arraycopy(args, 0, all, 2, args.length);
        return String.format(Locale.US, template, all);
    }
}
