// Stand-in for WebRTC's SurfaceViewRenderer (org.webrtc): the real view draws frames through EGL with WebRTC's native-backed classes, which can't load here; this one is a plain SurfaceView around the stand-in EglRenderer and shows nothing.
package org.webrtc;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/** A SurfaceView that renders video frames. */
public class SurfaceViewRenderer extends SurfaceView
        implements SurfaceHolder.Callback, VideoSink, RendererCommon.RendererEvents {

    protected final EglRenderer eglRenderer;
    private RendererCommon.RendererEvents rendererEvents;
    private RendererCommon.ScalingType scalingType = RendererCommon.ScalingType.SCALE_ASPECT_BALANCED;
    private boolean isFirstFrameRendered;
    private int rotatedFrameWidth;
    private int rotatedFrameHeight;
    private int frameRotation;

    public SurfaceViewRenderer(Context context) {
        super(context);
        eglRenderer = createEglRenderer(getResourceName());
        getHolder().addCallback(this);
    }

    public SurfaceViewRenderer(Context context, AttributeSet attrs) {
        super(context, attrs);
        eglRenderer = createEglRenderer(getResourceName());
        getHolder().addCallback(this);
    }

    /** The renderer behind this view; subclasses may supply their own. */
    protected EglRenderer createEglRenderer(String name) {
        return new EglRenderer(name);
    }

    public void init(EglBase.Context sharedContext, RendererCommon.RendererEvents rendererEvents) {
        init(sharedContext, rendererEvents, EglBase.CONFIG_PLAIN, new GlRectDrawer());
    }

    public void init(EglBase.Context sharedContext, RendererCommon.RendererEvents rendererEvents,
            int[] configAttributes, RendererCommon.GlDrawer drawer) {
        this.rendererEvents = rendererEvents;
        rotatedFrameWidth = 0;
        rotatedFrameHeight = 0;
        isFirstFrameRendered = false;
        eglRenderer.init(sharedContext, configAttributes, drawer);
    }

    public void release() {
        eglRenderer.release();
    }

    public void addFrameListener(EglRenderer.FrameListener listener, float scale) {
        eglRenderer.addFrameListener(listener, scale);
    }

    public void removeFrameListener(EglRenderer.FrameListener listener) {
        eglRenderer.removeFrameListener(listener);
    }

    public void setMirror(boolean mirror) {
        eglRenderer.setMirror(mirror);
    }

    /**
     * Nothing reads the scaling type in this stub, which has no onMeasure, so the view keeps its
     * normal size; WebRTC's view measures itself from this type and the frame size.
     */
    public void setScalingType(RendererCommon.ScalingType scalingType) {
        this.scalingType = scalingType;
        requestLayout();
    }

    public void clearImage() {
        eglRenderer.clearImage(0, 0, 0, 0);
    }

    @Override
    public void onFrame(VideoFrame frame) {
        updateFrameDimensions(frame);
        eglRenderer.onFrame(frame);
    }

    private void updateFrameDimensions(VideoFrame frame) {
        if (!isFirstFrameRendered) {
            isFirstFrameRendered = true;
            onFirstFrameRendered();
        }
        if (rotatedFrameWidth != frame.getRotatedWidth() || rotatedFrameHeight != frame.getRotatedHeight()
                || frameRotation != frame.getRotation()) {
            rotatedFrameWidth = frame.getRotatedWidth();
            rotatedFrameHeight = frame.getRotatedHeight();
            frameRotation = frame.getRotation();
            onFrameResolutionChanged(frame.getBuffer().getWidth(), frame.getBuffer().getHeight(), frameRotation);
            post(this::requestLayout);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        eglRenderer.setLayoutAspectRatio(bottom == top ? 0 : (right - left) / (float) (bottom - top));
        eglRenderer.setSurfaceSize(right - left, bottom - top);
    }

    /**
     * No EGL surface is made here, unlike WebRTC, which hands the holder's surface to the renderer
     * so frames can be drawn.
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        eglRenderer.setSurfaceSize(width, height);
    }

    /**
     * Nothing is released when the surface goes, whereas WebRTC releases the renderer's EGL
     * surface and waits for that to finish.
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }

    @Override
    public void onFirstFrameRendered() {
        if (rendererEvents != null) {
            rendererEvents.onFirstFrameRendered();
        }
    }

    @Override
    public void onFrameResolutionChanged(int videoWidth, int videoHeight, int rotation) {
        if (rendererEvents != null) {
            rendererEvents.onFrameResolutionChanged(videoWidth, videoHeight, rotation);
        }
    }

    private String getResourceName() {
        try {
            return getResources().getResourceEntryName(getId()) + ": ";
        } catch (RuntimeException e) {
            return "";
        }
    }
}
