// Stand-in for WebRTC's GlUtil (org.webrtc): part of the WebRTC Java API, whose library can't load here; checks GLES20's error flag as the real one does.
package org.webrtc;

import android.opengl.GLES20;

/** GL helpers. */
public class GlUtil {

    public static class GlOutOfMemoryException extends RuntimeException {
        public GlOutOfMemoryException(String msg) {
            super(msg);
        }
    }

    public static void checkNoGLES2Error(String msg) {
        int error = GLES20.glGetError();
        if (error != GLES20.GL_NO_ERROR) {
            throw error == GLES20.GL_OUT_OF_MEMORY
                    ? new GlOutOfMemoryException(msg)
                    : new RuntimeException(msg + ": GLES20 error: " + error);
        }
    }
}
