// Stand-in for WebRTC's VideoCapturer (org.webrtc): part of the WebRTC Java API, whose library can't load here; the capture controls PeerConnectionClient (also a stand-in) uses.
package org.webrtc;

/** A video source that can be started, stopped and reformatted. */
public interface VideoCapturer {
    void startCapture(int width, int height, int framerate);

    void stopCapture() throws InterruptedException;

    void changeCaptureFormat(int width, int height, int framerate);

    void dispose();

    boolean isScreencast();
}
