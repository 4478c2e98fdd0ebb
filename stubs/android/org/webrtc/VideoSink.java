// Stand-in for WebRTC's VideoSink (org.webrtc): part of the WebRTC Java API, whose library can't load here; same interface.
package org.webrtc;

/** Receives video frames. */
public interface VideoSink {
    void onFrame(VideoFrame frame);
}
