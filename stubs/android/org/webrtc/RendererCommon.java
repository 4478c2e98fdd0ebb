// Stand-in for WebRTC's RendererCommon (org.webrtc): part of the WebRTC Java API, whose library can't load here; the renderer callbacks, scaling types and drawer interface the app uses.
package org.webrtc;

/** Shared renderer types. */
public class RendererCommon {

    /** Events from a renderer about what it draws. */
    public interface RendererEvents {
        void onFirstFrameRendered();

        void onFrameResolutionChanged(int videoWidth, int videoHeight, int rotation);
    }

    /** Draws a texture or YUV planes into the current surface. */
    public interface GlDrawer {
        void drawOes(int oesTextureId, float[] texMatrix, int frameWidth, int frameHeight,
                int viewportX, int viewportY, int viewportWidth, int viewportHeight);

        void drawRgb(int textureId, float[] texMatrix, int frameWidth, int frameHeight,
                int viewportX, int viewportY, int viewportWidth, int viewportHeight);

        void drawYuv(int[] yuvTextures, float[] texMatrix, int frameWidth, int frameHeight,
                int viewportX, int viewportY, int viewportWidth, int viewportHeight);

        void release();
    }

    /** How a frame is fitted into a view. */
    public enum ScalingType { SCALE_ASPECT_FIT, SCALE_ASPECT_FILL, SCALE_ASPECT_BALANCED }
}
