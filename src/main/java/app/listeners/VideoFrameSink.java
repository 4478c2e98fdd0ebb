/*
 * VideoSink that forwards each frame, with a fixed peer id and mirror flag, to
 * FaceDetectHelper.onFrame on whatever thread delivers it; it keeps no state of its own.
 */
package app.listeners;

import app.util.FaceDetectHelper;

import org.webrtc.VideoFrame;
import org.webrtc.VideoSink;

/**
 * Delegates frame processing to FaceDetectHelper.
 */
public final class VideoFrameSink implements VideoSink {
    public final FaceDetectHelper handler;
    public final String peerId;
    public final boolean mirrored;

    public VideoFrameSink(FaceDetectHelper handler, String peerId, boolean mirrored) {
        this.handler = handler;
        this.peerId = peerId;
        this.mirrored = mirrored;
    }

    @Override
    public void onFrame(VideoFrame frame) {
        final FaceDetectHelper h = handler;
        final String id = peerId;
        final boolean m = mirrored;
        h.onFrame(frame, id, m);
    }
}
