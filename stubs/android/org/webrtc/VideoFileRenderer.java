// Stand-in for WebRTC's VideoFileRenderer (org.webrtc): the real one converts frames to I420 with WebRTC's native helpers, which can't load here; this one writes the Y4M header and one frame marker per frame (the stand-in frames carry no pixels).
package org.webrtc;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/** Writes received frames to a .y4m file. */
public class VideoFileRenderer implements VideoSink {
    private final FileOutputStream out;
    private int frameCount;

    public VideoFileRenderer(String outputFile, int outputFileWidth, int outputFileHeight,
            EglBase.Context sharedContext) throws IOException {
        if (outputFileWidth % 2 == 1 || outputFileHeight % 2 == 1) {
            throw new IllegalArgumentException("Does not support uneven width or height");
        }
        out = new FileOutputStream(outputFile);
        out.write(("YUV4MPEG2 C420 W" + outputFileWidth + " H" + outputFileHeight + " Ip F30:1 A1:1\n")
                .getBytes(StandardCharsets.US_ASCII));
    }

    @Override
    public synchronized void onFrame(VideoFrame frame) {
        try {
            out.write("FRAME\n".getBytes(StandardCharsets.US_ASCII));
            frameCount++;
        } catch (IOException e) {
            throw new RuntimeException("Error writing video to disk", e);
        }
    }

    public synchronized void release() {
        try {
            out.close();
        } catch (IOException e) {
            throw new RuntimeException("Error closing output file", e);
        }
    }
}
