// Stand-in for WebRTC's SurfaceTextureHelper (org.webrtc): the real one wraps a SurfaceTexture in an EGL context through WebRTC's native-backed classes, which can't load here; this one keeps its handler thread and the frame rotation it would stamp on frames.
package org.webrtc;

import android.os.Handler;
import android.os.HandlerThread;

/** Owns the thread that capture frames are produced on. */
public class SurfaceTextureHelper {
    private final Handler handler;
    private volatile int frameRotation;

    private SurfaceTextureHelper(Handler handler) {
        this.handler = handler;
    }

    public static SurfaceTextureHelper create(String threadName, EglBase.Context sharedContext) {
        final HandlerThread thread = new HandlerThread(threadName);
        thread.start();
        return new SurfaceTextureHelper(new Handler(thread.getLooper()));
    }

    /** The rotation given to the next frames, set on the helper's thread. */
    public void setFrameRotation(int rotation) {
        handler.post(() -> frameRotation = rotation);
    }

    public Handler getHandler() {
        return handler;
    }

    public void dispose() {
        handler.post(() -> handler.getLooper().quit());
    }
}
