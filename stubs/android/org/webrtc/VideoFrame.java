// Stand-in for WebRTC's VideoFrame (org.webrtc): part of the WebRTC Java API, whose library can't load here; a frame is a reference-counted buffer with a rotation and a timestamp, as in the real one.
package org.webrtc;

import java.util.concurrent.atomic.AtomicInteger;

/** A video frame: a buffer, how it must be rotated to be upright, and when it was captured. */
public class VideoFrame {

    /** Pixel data with a reference count. */
    public interface Buffer {
        int getWidth();

        int getHeight();

        void retain();

        void release();
    }

    /** A buffer in I420 (three planes). */
    public interface I420Buffer extends Buffer {
    }

    private final Buffer buffer;
    private final int rotation;
    private final long timestampNs;
    private final AtomicInteger refCount = new AtomicInteger(1);

    public VideoFrame(Buffer buffer, int rotation, long timestampNs) {
        if (buffer == null) {
            throw new IllegalArgumentException("buffer not allowed to be null");
        }
        if (rotation % 90 != 0) {
            throw new IllegalArgumentException("rotation must be a multiple of 90");
        }
        this.buffer = buffer;
        this.rotation = rotation;
        this.timestampNs = timestampNs;
    }

    public Buffer getBuffer() {
        return buffer;
    }

    public int getRotation() {
        return rotation;
    }

    public long getTimestampNs() {
        return timestampNs;
    }

    public int getRotatedWidth() {
        return rotation % 180 == 0 ? buffer.getWidth() : buffer.getHeight();
    }

    public int getRotatedHeight() {
        return rotation % 180 == 0 ? buffer.getHeight() : buffer.getWidth();
    }

    public void retain() {
        refCount.incrementAndGet();
        buffer.retain();
    }

    public void release() {
        if (refCount.decrementAndGet() < 0) {
            throw new IllegalStateException("release() called on an object with refcount < 1");
        }
        buffer.release();
    }
}
