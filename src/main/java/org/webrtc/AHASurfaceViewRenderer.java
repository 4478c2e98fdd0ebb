package org.webrtc;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;

import app.util.EffectBase;

/**
 * The app's video view: a SurfaceViewRenderer whose frames are drawn with a changeable effect, that
 * knows whether it has been initialised, and that fills with a color while it has no video.
 */
public class AHASurfaceViewRenderer extends SurfaceViewRenderer {

    public AHASurfaceViewRenderer(Context context) {
        super(context);
    }

    public AHASurfaceViewRenderer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected EglRenderer createEglRenderer(String name) {
        return new AHAEglRenderer(name);
    }

    private AHAEglRenderer renderer() {
        return (AHAEglRenderer) eglRenderer;
    }

    /** init with the drawer before the events, the order the app uses. */
    public void init(EglBase.Context sharedContext, RendererCommon.GlDrawer drawer,
            RendererCommon.RendererEvents rendererEvents) {
        init(sharedContext, rendererEvents, EglBase.CONFIG_PLAIN, drawer);
    }

    public boolean isInitialized() {
        return renderer().isInitialized();
    }

    public void updateShader(EffectBase effect) {
        renderer().updateShader(effect);
    }

    public EffectBase getCurrentEffect() {
        return renderer().getCurrentEffect();
    }

    /** The color shown while no frame is drawn. */
    public void setBlackScreenColor(int color) {
        eglRenderer.clearImage(Color.red(color) / 255f, Color.green(color) / 255f,
                Color.blue(color) / 255f, Color.alpha(color) / 255f);
    }
}
