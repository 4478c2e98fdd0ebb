package org.webrtc;

import app.util.EffectBase;

/**
 * The app's EGL renderer: it remembers its drawer so that the view can change the drawing effect,
 * which only an AHAGlRectDrawer can apply.
 */
public class AHAEglRenderer extends EglRenderer {
    private RendererCommon.GlDrawer drawer;
    private EffectBase currentEffect;

    public AHAEglRenderer(String name) {
        super(name);
    }

    @Override
    public void init(EglBase.Context sharedContext, int[] configAttributes, RendererCommon.GlDrawer drawer) {
        super.init(sharedContext, configAttributes, drawer);
        this.drawer = drawer;
        if (drawer instanceof AHAGlRectDrawer) {
            ((AHAGlRectDrawer) drawer).setEffect(currentEffect);
        }
    }

    @Override
    public void release() {
        super.release();
        drawer = null;
    }

    /** The effect is kept even before init or after release and applied to the next drawer. */
    public void updateShader(EffectBase effect) {
        currentEffect = effect;
        final RendererCommon.GlDrawer d = drawer;
        if (d instanceof AHAGlRectDrawer) {
            ((AHAGlRectDrawer) d).setEffect(effect);
        }
    }

    public EffectBase getCurrentEffect() {
        return currentEffect;
    }

    public boolean isInitialized() {
        return drawer != null;
    }
}
