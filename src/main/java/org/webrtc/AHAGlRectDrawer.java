package org.webrtc;

import app.util.EffectBase;

/**
 * The rect drawer with the app's video effects: while an effect is set, frames are drawn with the
 * effect's fragment shader (built for the texture type and frame size) instead of the plain one.
 */
public class AHAGlRectDrawer extends GlRectDrawer {
    private volatile EffectBase effect;

    public AHAGlRectDrawer() {
    }

    public void setEffect(EffectBase effect) {
        this.effect = effect;
    }

    public EffectBase getEffect() {
        return effect;
    }

    @Override
    protected String fragmentSource(ShaderType type, int frameWidth, int frameHeight) {
        final EffectBase e = this.effect;
        if (e == null) {
            return super.fragmentSource(type, frameWidth, frameHeight);
        }
        final EffectBase.TextureType textureType = EffectBase.TextureType.valueOf(type.name());
        // Effects write the shader body only; the external-texture extension and the precision
        // come first, as GLSL needs them before any declaration.
        final String header = (type == ShaderType.OES ? "#extension GL_OES_EGL_image_external : require\n" : "")
                + "precision mediump float;\n";
        return header + e.getFragmentShader(textureType, Math.max(frameWidth, 1), Math.max(frameHeight, 1));
    }
}
