// Stand-in for WebRTC's CameraCapturer (org.webrtc): the real one opens the camera and feeds frames through WebRTC's native-backed classes, which can't load here; this one keeps the capture state (started, format, which camera) and delivers no frames.
package org.webrtc;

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

    CameraCapturer(String cameraName, CameraEventsHandler eventsHandler, CameraEnumerator enumerator) {
        if (!Arrays.asList(enumerator.getDeviceNames()).contains(cameraName)) {
            throw new IllegalArgumentException("Camera name " + cameraName + " does not match any known camera device.");
        }
        this.cameraName = cameraName;
        this.eventsHandler = eventsHandler;
        this.enumerator = enumerator;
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
    }

    @Override
    public synchronized void stopCapture() {
        if (capturing) {
            capturing = false;
            if (eventsHandler != null) {
                eventsHandler.onCameraClosed();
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
}
