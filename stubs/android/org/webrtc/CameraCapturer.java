// Stand-in for WebRTC's CameraCapturer (org.webrtc): the real one opens the camera and feeds frames through WebRTC's native-backed classes, which can't load here; this one keeps the capture state (started, format, which camera) and, while started, hands its observer a blank frame of the asked size at the asked rate, on the SurfaceTextureHelper's thread (a picture with no pixel data: nothing here reads pixels).
package org.webrtc;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Arrays;

/** A capturer for one of the enumerator's cameras; switching moves to the next camera. */
class CameraCapturer implements CameraVideoCapturer {
    private final CameraEnumerator enumerator;
    private final CameraEventsHandler eventsHandler;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private String cameraName;
    private boolean capturing;
    private int width;
    private int height;
    private int framerate;
    private CapturerObserver observer;
    private Handler frameHandler;
    /** Counts the starts, so that a capture loop of an earlier start ends. */
    private int session;

    CameraCapturer(String cameraName, CameraEventsHandler eventsHandler, CameraEnumerator enumerator) {
        if (!Arrays.asList(enumerator.getDeviceNames()).contains(cameraName)) {
            throw new IllegalArgumentException("Camera name " + cameraName + " does not match any known camera device.");
        }
        this.cameraName = cameraName;
        this.eventsHandler = eventsHandler;
        this.enumerator = enumerator;
    }

    @Override
    public synchronized void initialize(SurfaceTextureHelper surfaceTextureHelper, Context applicationContext,
            CapturerObserver capturerObserver) {
        this.frameHandler = surfaceTextureHelper.getHandler();
        this.observer = capturerObserver;
    }

    @Override
    public synchronized void startCapture(int width, int height, int framerate) {
        this.width = width;
        this.height = height;
        this.framerate = framerate;
        capturing = true;
        if (eventsHandler != null) {
            eventsHandler.onCameraOpening(cameraName);
        }
        if (observer != null) {
            observer.onCapturerStarted(true);
            final int started = ++session;
            frameHandler.post(() -> captureFrame(started));
        }
    }

    /** Hands one frame to the observer and schedules the next, until capture stops or restarts. */
    private void captureFrame(int started) {
        final VideoFrame frame;
        final int delayMs;
        synchronized (this) {
            if (!capturing || started != session) {
                return;
            }
            frame = new VideoFrame(new BlankBuffer(width, height), 0, System.nanoTime());
            delayMs = 1000 / Math.max(framerate, 1);
        }
        observer.onFrameCaptured(frame);
        frame.release();
        frameHandler.postDelayed(() -> captureFrame(started), delayMs);
    }

    @Override
    public synchronized void stopCapture() {
        if (capturing) {
            capturing = false;
            if (eventsHandler != null) {
                eventsHandler.onCameraClosed();
            }
            if (observer != null) {
                observer.onCapturerStopped();
            }
        }
    }

    @Override
    public synchronized void changeCaptureFormat(int width, int height, int framerate) {
        this.width = width;
        this.height = height;
        this.framerate = framerate;
    }

    @Override
    public void dispose() {
        stopCapture();
    }

    @Override
    public boolean isScreencast() {
        return false;
    }

    /** Moves to the next camera in the enumerator's list and reports which way it faces. */
    @Override
    public void switchCamera(CameraSwitchHandler switchEventsHandler) {
        final String[] names = enumerator.getDeviceNames();
        if (names.length < 2) {
            if (switchEventsHandler != null) {
                handler.post(() -> switchEventsHandler.onCameraSwitchError("No camera to switch to."));
            }
            return;
        }
        final String next;
        synchronized (this) {
            next = names[(Arrays.asList(names).indexOf(cameraName) + 1) % names.length];
            cameraName = next;
        }
        if (switchEventsHandler != null) {
            final boolean front = enumerator.isFrontFacing(next);
            handler.post(() -> switchEventsHandler.onCameraSwitchDone(front));
        }
    }

    /** A camera picture's geometry, in the I420 layout of a byte-buffer capture. */
    private static final class BlankBuffer implements VideoFrame.I420Buffer {
        private final int width;
        private final int height;

        BlankBuffer(int width, int height) {
            this.width = width;
            this.height = height;
        }

        @Override
        public int getWidth() {
            return width;
        }

        @Override
        public int getHeight() {
            return height;
        }

        @Override
        public void retain() {
        }

        @Override
        public void release() {
        }
    }
}
