// Stand-in for WebRTC's VideoCapturer (org.webrtc): part of the WebRTC Java API, whose library can't load here; the capture controls PeerConnectionClient (also a stand-in) uses.
package org.webrtc;

import android.content.Context;

/** A video source that can be started, stopped and reformatted. */
public interface VideoCapturer {
    /** Called once before startCapture: frames are produced on the helper's thread and handed to the observer. */
    void initialize(SurfaceTextureHelper surfaceTextureHelper, Context applicationContext, CapturerObserver capturerObserver);

    void startCapture(int width, int height, int framerate);

    void stopCapture() throws InterruptedException;

    void changeCaptureFormat(int width, int height, int framerate);

    void dispose();

    boolean isScreencast();
}
