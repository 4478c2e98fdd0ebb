// Stand-in for WebRTC's EglRenderer (org.webrtc): the real one draws frames into an EGL surface through WebRTC's native-backed classes, which can't load here; this one keeps the renderer's state and thread and draws nothing, so a frame listener gets a blank picture of the renderer's size.
package org.webrtc;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.HandlerThread;

import java.util.ArrayList;
import java.util.Iterator;

/** Renders frames on its own thread; here frames are counted and passed on, not drawn. */
public class EglRenderer implements VideoSink {

    /** Gets one picture of the renderer's output, then is removed. */
    public interface FrameListener {
        void onFrame(Bitmap frame);
    }

    private static final class FrameListenerAndParams {
        final FrameListener listener;
        final float scale;

        FrameListenerAndParams(FrameListener listener, float scale) {
            this.listener = listener;
            this.scale = scale;
        }
    }

    protected final String name;
    private final Object handlerLock = new Object();
    private Handler renderThreadHandler;
    private EglBase eglBase;
    private RendererCommon.GlDrawer drawer;
    private final VideoFrameDrawer frameDrawer = new VideoFrameDrawer();
    private final ArrayList<FrameListenerAndParams> frameListeners = new ArrayList<>();
    private volatile boolean mirror;
    private float layoutAspectRatio;
    private int surfaceWidth;
    private int surfaceHeight;
    private int framesReceived;
    private int clearColor;

    public EglRenderer(String name) {
        this.name = name;
    }

    /** Starts the render thread with a context shared with sharedContext. */
    public void init(EglBase.Context sharedContext, int[] configAttributes, RendererCommon.GlDrawer drawer) {
        synchronized (handlerLock) {
            if (renderThreadHandler != null) {
                throw new IllegalStateException(name + "Already initialized");
            }
            this.drawer = drawer;
            final HandlerThread thread = new HandlerThread(name + "EglRenderer");
            thread.start();
            renderThreadHandler = new Handler(thread.getLooper());
            eglBase = EglBase.create(sharedContext, configAttributes);
        }
    }

    /** Stops the render thread and releases the drawer; pending frame listeners are dropped. */
    public void release() {
        synchronized (handlerLock) {
            if (renderThreadHandler == null) {
                return;
            }
            final Handler handler = renderThreadHandler;
            final RendererCommon.GlDrawer d = drawer;
            final EglBase egl = eglBase;
            handler.post(() -> {
                if (d != null) {
                    d.release();
                }
                frameDrawer.release();
                egl.release();
                handler.getLooper().quit();
            });
            renderThreadHandler = null;
            drawer = null;
            eglBase = null;
        }
        synchronized (frameListeners) {
            frameListeners.clear();
        }
    }

    public void setMirror(boolean mirror) {
        this.mirror = mirror;
    }

    public void setLayoutAspectRatio(float layoutAspectRatio) {
        this.layoutAspectRatio = layoutAspectRatio;
    }

    /** Fills the surface with a color; the stand-in remembers it as what it shows. */
    public void clearImage(float r, float g, float b, float a) {
        clearColor = ((int) (a * 255) << 24) | ((int) (r * 255) << 16) | ((int) (g * 255) << 8) | (int) (b * 255);
    }

    /**
     * Queues a listener for the next picture. Nothing is drawn here, so the picture (the blank
     * surface, scaled) is handed over on the render thread at once.
     */
    public void addFrameListener(FrameListener listener, float scale) {
        synchronized (frameListeners) {
            frameListeners.add(new FrameListenerAndParams(listener, scale));
        }
        postToRenderThread(this::notifyFrameListeners);
    }

    public void removeFrameListener(FrameListener listener) {
        synchronized (frameListeners) {
            final Iterator<FrameListenerAndParams> it = frameListeners.iterator();
            while (it.hasNext()) {
                if (it.next().listener == listener) {
                    it.remove();
                }
            }
        }
    }

    @Override
    public void onFrame(VideoFrame frame) {
        synchronized (handlerLock) {
            if (renderThreadHandler == null) {
                return;
            }
            framesReceived++;
            frame.retain();
            renderThreadHandler.post(() -> {
                try {
                    final RendererCommon.GlDrawer d = drawer;
                    if (d != null) {
                        frameDrawer.drawFrame(frame, d, null, 0, 0, Math.max(surfaceWidth, 1), Math.max(surfaceHeight, 1));
                    }
                } finally {
                    frame.release();
                }
                notifyFrameListeners();
            });
        }
    }

    void setSurfaceSize(int width, int height) {
        surfaceWidth = width;
        surfaceHeight = height;
    }

    int getFramesReceived() {
        return framesReceived;
    }

    private void postToRenderThread(Runnable r) {
        synchronized (handlerLock) {
            if (renderThreadHandler != null) {
                renderThreadHandler.post(r);
            }
        }
    }

    private void notifyFrameListeners() {
        final ArrayList<FrameListenerAndParams> ready;
        synchronized (frameListeners) {
            ready = new ArrayList<>(frameListeners);
            frameListeners.clear();
        }
        for (FrameListenerAndParams l : ready) {
            final int w = Math.max(1, (int) (surfaceWidth * l.scale));
            final int h = Math.max(1, (int) (surfaceHeight * l.scale));
            final Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(clearColor);
            l.listener.onFrame(bitmap);
        }
    }
}
