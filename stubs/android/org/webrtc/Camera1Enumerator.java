// Stand-in for WebRTC's Camera1Enumerator (org.webrtc): part of the WebRTC Java API, whose library can't load here; lists cameras through android.hardware.Camera as the real one does, and its capturers deliver blank frames (see CameraCapturer).
package org.webrtc;

import android.hardware.Camera;

import java.util.ArrayList;

/** Cameras of the legacy camera API, named "Camera i, Facing front|back, Orientation o". */
public class Camera1Enumerator implements CameraEnumerator {
    private final boolean captureToTexture;

    public Camera1Enumerator() {
        this(true);
    }

    public Camera1Enumerator(boolean captureToTexture) {
        this.captureToTexture = captureToTexture;
    }

    @Override
    public String[] getDeviceNames() {
        final ArrayList<String> names = new ArrayList<>();
        for (int i = 0; i < Camera.getNumberOfCameras(); ++i) {
            final Camera.CameraInfo info = new Camera.CameraInfo();
            try {
                Camera.getCameraInfo(i, info);
            } catch (RuntimeException e) {
                continue;
            }
            names.add("Camera " + i + ", Facing "
                    + (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT ? "front" : "back")
                    + ", Orientation " + info.orientation);
        }
        return names.toArray(new String[0]);
    }

    @Override
    public boolean isFrontFacing(String deviceName) {
        return deviceName.contains("Facing front");
    }

    @Override
    public boolean isBackFacing(String deviceName) {
        return deviceName.contains("Facing back");
    }

    @Override
    public CameraVideoCapturer createCapturer(String deviceName, CameraVideoCapturer.CameraEventsHandler eventsHandler) {
        return new CameraCapturer(deviceName, eventsHandler, this);
    }
}
