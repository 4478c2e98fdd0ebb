// Stand-in for WebRTC's VideoFrameDrawer (org.webrtc): the real one uploads the frame's pixels to textures; the stand-in's frames carry no pixels (there is no media here), so it hands the drawer empty textures (three planes for an I420 buffer) with the frame's geometry.
package org.webrtc;

import android.graphics.Matrix;

/** Draws a VideoFrame with a GlDrawer. */
public class VideoFrameDrawer {
    private final float[] texMatrix = new float[16];

    public void drawFrame(VideoFrame frame, RendererCommon.GlDrawer drawer, Matrix additionalRenderMatrix,
            int viewportX, int viewportY, int viewportWidth, int viewportHeight) {
        final Matrix m = new Matrix();
        m.preTranslate(0.5f, 0.5f);
        m.preRotate(frame.getRotation());
        m.preTranslate(-0.5f, -0.5f);
        if (additionalRenderMatrix != null) {
            m.preConcat(additionalRenderMatrix);
        }
        toGlMatrix(m, texMatrix);
        if (frame.getBuffer() instanceof VideoFrame.I420Buffer) {
            drawer.drawYuv(new int[3], texMatrix, frame.getRotatedWidth(), frame.getRotatedHeight(),
                    viewportX, viewportY, viewportWidth, viewportHeight);
        } else {
            drawer.drawRgb(0, texMatrix, frame.getRotatedWidth(), frame.getRotatedHeight(),
                    viewportX, viewportY, viewportWidth, viewportHeight);
        }
    }

    public void release() {
    }

    /** A 3x3 android.graphics.Matrix as a 4x4 column-major GL matrix (z untouched). */
    private static void toGlMatrix(Matrix matrix, float[] out) {
        float[] v = new float[9];
        matrix.getValues(v);
        out[0] = v[0]; out[1] = v[3]; out[2] = 0; out[3] = v[6];
        out[4] = v[1]; out[5] = v[4]; out[6] = 0; out[7] = v[7];
        out[8] = 0; out[9] = 0; out[10] = 1; out[11] = 0;
        out[12] = v[2]; out[13] = v[5]; out[14] = 0; out[15] = v[8];
    }
}
