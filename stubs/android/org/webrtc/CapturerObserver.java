// Stand-in for WebRTC's CapturerObserver (org.webrtc): part of the WebRTC Java API, whose library can't load here; same interface.
package org.webrtc;

/** Receives a capturer's start, stop and frames (a video source's side of the capturer). */
public interface CapturerObserver {
    void onCapturerStarted(boolean success);

    void onCapturerStopped();

    void onFrameCaptured(VideoFrame frame);
}
