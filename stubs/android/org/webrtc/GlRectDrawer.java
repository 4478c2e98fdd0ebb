// Stand-in for WebRTC's GlRectDrawer (org.webrtc): part of the WebRTC Java API, whose library can't load here; compiles a fragment shader per texture type through GLES20 and draws a full-viewport quad (with no GPU here the GL calls do nothing).
package org.webrtc;

import android.opengl.GLES20;

/** Draws a texture into the viewport with one shader program per texture type. */
public class GlRectDrawer implements RendererCommon.GlDrawer {

    /** Texture kinds, as the shaders sample them. */
    public enum ShaderType { OES, RGB, YUV }

    static final String VERTEX_SHADER =
            "attribute vec4 in_pos;\n"
            + "attribute vec4 in_tc;\n"
            + "uniform mat4 tex_mat;\n"
            + "varying vec2 interp_tc;\n"
            + "void main() {\n"
            + "  gl_Position = in_pos;\n"
            + "  interp_tc = (tex_mat * in_tc).xy;\n"
            + "}\n";

    private ShaderType currentType;
    private String currentSource;
    private int program;

    /** The fragment shader for a texture type; subclasses may change it. */
    protected String fragmentSource(ShaderType type, int frameWidth, int frameHeight) {
        switch (type) {
            case OES:
                return "#extension GL_OES_EGL_image_external : require\n"
                        + "precision mediump float;\nvarying vec2 interp_tc;\n"
                        + "uniform samplerExternalOES oes_tex;\n"
                        + "void main() {\n  gl_FragColor = texture2D(oes_tex, interp_tc);\n}\n";
            case RGB:
                return "precision mediump float;\nvarying vec2 interp_tc;\n"
                        + "uniform sampler2D rgb_tex;\n"
                        + "void main() {\n  gl_FragColor = texture2D(rgb_tex, interp_tc);\n}\n";
            default:
                return "precision mediump float;\nvarying vec2 interp_tc;\n"
                        + "uniform sampler2D y_tex;\nuniform sampler2D u_tex;\nuniform sampler2D v_tex;\n"
                        + "void main() {\n"
                        + "  float y = texture2D(y_tex, interp_tc).r;\n"
                        + "  float u = texture2D(u_tex, interp_tc).r - 0.5;\n"
                        + "  float v = texture2D(v_tex, interp_tc).r - 0.5;\n"
                        + "  gl_FragColor = vec4(y + 1.403 * v, y - 0.344 * u - 0.714 * v, y + 1.77 * u, 1);\n"
                        + "}\n";
        }
    }

    @Override
    public void drawOes(int oesTextureId, float[] texMatrix, int frameWidth, int frameHeight,
            int viewportX, int viewportY, int viewportWidth, int viewportHeight) {
        draw(ShaderType.OES, texMatrix, frameWidth, frameHeight, viewportX, viewportY, viewportWidth, viewportHeight);
    }

    @Override
    public void drawRgb(int textureId, float[] texMatrix, int frameWidth, int frameHeight,
            int viewportX, int viewportY, int viewportWidth, int viewportHeight) {
        draw(ShaderType.RGB, texMatrix, frameWidth, frameHeight, viewportX, viewportY, viewportWidth, viewportHeight);
    }

    @Override
    public void drawYuv(int[] yuvTextures, float[] texMatrix, int frameWidth, int frameHeight,
            int viewportX, int viewportY, int viewportWidth, int viewportHeight) {
        draw(ShaderType.YUV, texMatrix, frameWidth, frameHeight, viewportX, viewportY, viewportWidth, viewportHeight);
    }

    /**
     * This stub ignores the texture ids passed in and binds no texture, and it feeds no vertex
     * data to in_pos or in_tc, unlike WebRTC's drawer, which binds the given textures and supplies
     * full-rectangle coordinates before drawing.
     */
    private void draw(ShaderType type, float[] texMatrix, int frameWidth, int frameHeight,
            int viewportX, int viewportY, int viewportWidth, int viewportHeight) {
        final String source = fragmentSource(type, frameWidth, frameHeight);
        if (type != currentType || !source.equals(currentSource)) {
            release();
            currentType = type;
            currentSource = source;
            program = GLES20.glCreateProgram();
            int vs = compile(GLES20.GL_VERTEX_SHADER, VERTEX_SHADER);
            // Compile and link results are never checked here, whereas WebRTC throws when a shader
            // fails to compile or the program fails to link.
            int fs = compile(GLES20.GL_FRAGMENT_SHADER, source);
            GLES20.glAttachShader(program, vs);
            GLES20.glAttachShader(program, fs);
            GLES20.glLinkProgram(program);
        }
        GLES20.glUseProgram(program);
        GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(program, "tex_mat"), 1, false, texMatrix, 0);
        GLES20.glViewport(viewportX, viewportY, viewportWidth, viewportHeight);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
    }

    private static int compile(int kind, String source) {
        int shader = GLES20.glCreateShader(kind);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        return shader;
    }

    @Override
    public void release() {
        if (program != 0) {
            GLES20.glDeleteProgram(program);
            program = 0;
        }
        currentType = null;
        currentSource = null;
    }
}
