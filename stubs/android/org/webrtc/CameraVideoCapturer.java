// Stand-in for WebRTC's CameraVideoCapturer (org.webrtc): part of the WebRTC Java API, whose library can't load here; a camera capturer that can switch cameras.
package org.webrtc;

/** A camera capturer. */
public interface CameraVideoCapturer extends VideoCapturer {

    /** Camera events (opening, errors); the stand-in opens no camera device. */
    interface CameraEventsHandler {
        void onCameraError(String errorDescription);

        void onCameraOpening(String cameraName);

        void onCameraClosed();
    }

    /** Result of switchCamera. */
    interface CameraSwitchHandler {
        void onCameraSwitchDone(boolean isFrontCamera);

        void onCameraSwitchError(String errorDescription);
    }

    void switchCamera(CameraSwitchHandler switchEventsHandler);
}
