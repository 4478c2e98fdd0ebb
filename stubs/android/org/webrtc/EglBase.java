// Stand-in for WebRTC's EglBase (org.webrtc, io.github.webrtc-sdk:android): the real one needs WebRTC's native library and a GPU, neither of which loads on this JVM; this one keeps the EGL context as a plain object and draws nothing.
package org.webrtc;

/** An EGL context holder. The stand-in has no display or surface; contexts only record sharing. */
public interface EglBase {

    /** What other EGL users share with this one. */
    interface Context {
        long getNativeEglContext();
    }

    int EGL_OPENGL_ES2_BIT = 4;
    int EGL_RECORDABLE_ANDROID = 0x3142;

    int[] CONFIG_PLAIN = {0x3024, 8, 0x3023, 8, 0x3022, 8, 0x3040, EGL_OPENGL_ES2_BIT, 0x3038};
    int[] CONFIG_PIXEL_BUFFER = {0x3024, 8, 0x3023, 8, 0x3022, 8, 0x3040, EGL_OPENGL_ES2_BIT, 0x3033, 0x0001, 0x3038};

    static EglBase create() {
        return create(null, CONFIG_PLAIN);
    }

    static EglBase create(Context sharedContext, int[] configAttributes) {
        return new Plain(sharedContext, configAttributes);
    }

    void createDummyPbufferSurface();

    void makeCurrent();

    void release();

    Context getEglBaseContext();

    /** The stand-in context: an id, the context it shares with, and whether it has been released. */
    final class Plain implements EglBase {
        private static long nextId = 1;
        private final Context shared;
        private final int[] config;
        private final long id;
        private boolean hasSurface;
        private boolean released;

        Plain(Context shared, int[] config) {
            this.shared = shared;
            this.config = config == null ? CONFIG_PLAIN : config.clone();
            synchronized (Plain.class) {
                id = nextId++;
            }
        }

        @Override
        public void createDummyPbufferSurface() {
            checkNotReleased();
            if (hasSurface) {
                throw new RuntimeException("Already has an EGLSurface");
            }
            hasSurface = true;
        }

        @Override
        public void makeCurrent() {
            checkNotReleased();
            if (!hasSurface) {
                throw new RuntimeException("No EGLSurface - can't make current");
            }
        }

        @Override
        public void release() {
            checkNotReleased();
            hasSurface = false;
            released = true;
        }

        @Override
        public Context getEglBaseContext() {
            checkNotReleased();
            return () -> id;
        }

        private void checkNotReleased() {
            if (released) {
                throw new RuntimeException("This object has been released");
            }
        }
    }
}
