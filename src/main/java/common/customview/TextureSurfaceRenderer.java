package common.customview;

import android.graphics.SurfaceTexture;
import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;
import android.util.Log;

/**
 * Renders with OpenGL ES 2.0 into a SurfaceTexture (for instance a TextureView's) on a thread of
 * its own. start() starts the thread, which makes an EGL window surface on the texture, calls
 * initGLComponents, then calls draw() in a loop and shows the frame whenever draw() returns true.
 * onPause() ends the loop: deinitGLComponents runs, EGL is released, and so is the texture, which
 * the renderer owns from start() on.
 */
public abstract class TextureSurfaceRenderer implements Runnable {
    private static final String TAG = "TextureSurfaceRenderer";
    /** Pause between two draw() calls that had nothing new to show. */
    private static final long IDLE_WAIT_MS = 5;

    protected final SurfaceTexture texture;
    /** Size of the view, read by the subclass's viewport code. */
    protected int width;
    protected int height;

    // Touched only on the rendering thread, so building a renderer loads no EGL class.
    private EGLDisplay eglDisplay;
    private EGLContext eglContext;
    private EGLSurface eglSurface;
    private volatile boolean running;

    public TextureSurfaceRenderer(SurfaceTexture texture, int width, int height) {
        this.texture = texture;
        this.width = width;
        this.height = height;
    }

    /**
     * Starts the rendering thread. Called once, after the subclass's constructor has run, since
     * the thread calls its methods.
     */
    public final void start() {
        running = true;
        new Thread(this, TAG).start();
    }

    /**
     * Asks the rendering thread to stop; it finishes the current frame first.
     */
    public final void onPause() {
        running = false;
    }

    @Override
    public final void run() {
        boolean componentsReady = false;
        try {
            initEGL();
            initGLComponents();
            componentsReady = true;
            while (running) {
                if (draw()) {
                    if (!EGL14.eglSwapBuffers(eglDisplay, eglSurface)) {
                        Log.w(TAG, "eglSwapBuffers: 0x" + Integer.toHexString(EGL14.eglGetError()));
                    }
                } else {
                    Thread.sleep(IDLE_WAIT_MS);
                }
            }
        } catch (Throwable e) {
            // No GL here (or the surface went away): nothing is drawn, and the thread ends.
            Log.w(TAG, "rendering stopped", e);
        } finally {
            try {
                if (componentsReady) {
                    deinitGLComponents();
                }
            } catch (Throwable e) {
                Log.w(TAG, "deinitGLComponents", e);
            }
            releaseEGL();
        }
    }

    private void initEGL() {
        eglDisplay = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
        if (eglDisplay == EGL14.EGL_NO_DISPLAY || eglDisplay == null) {
            throw new IllegalStateException("no EGL display");
        }
        int[] version = new int[2];
        if (!EGL14.eglInitialize(eglDisplay, version, 0, version, 1)) {
            throw new IllegalStateException("eglInitialize: 0x" + Integer.toHexString(EGL14.eglGetError()));
        }
        int[] configAttributes = {
                EGL14.EGL_RED_SIZE, 8,
                EGL14.EGL_GREEN_SIZE, 8,
                EGL14.EGL_BLUE_SIZE, 8,
                EGL14.EGL_ALPHA_SIZE, 8,
                EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
                EGL14.EGL_NONE
        };
        EGLConfig[] configs = new EGLConfig[1];
        int[] count = new int[1];
        if (!EGL14.eglChooseConfig(eglDisplay, configAttributes, 0, configs, 0, 1, count, 0) || count[0] == 0) {
            throw new IllegalStateException("no EGL config");
        }
        int[] contextAttributes = {EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE};
        eglContext = EGL14.eglCreateContext(eglDisplay, configs[0], EGL14.EGL_NO_CONTEXT, contextAttributes, 0);
        if (eglContext == null || eglContext == EGL14.EGL_NO_CONTEXT) {
            throw new IllegalStateException("eglCreateContext: 0x" + Integer.toHexString(EGL14.eglGetError()));
        }
        eglSurface = EGL14.eglCreateWindowSurface(eglDisplay, configs[0], texture, new int[]{EGL14.EGL_NONE}, 0);
        if (eglSurface == null || eglSurface == EGL14.EGL_NO_SURFACE) {
            throw new IllegalStateException("eglCreateWindowSurface: 0x" + Integer.toHexString(EGL14.eglGetError()));
        }
        if (!EGL14.eglMakeCurrent(eglDisplay, eglSurface, eglSurface, eglContext)) {
            throw new IllegalStateException("eglMakeCurrent: 0x" + Integer.toHexString(EGL14.eglGetError()));
        }
    }

    private void releaseEGL() {
        try {
            if (eglDisplay != null && eglDisplay != EGL14.EGL_NO_DISPLAY) {
                EGL14.eglMakeCurrent(eglDisplay, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
                if (eglSurface != null && eglSurface != EGL14.EGL_NO_SURFACE) {
                    EGL14.eglDestroySurface(eglDisplay, eglSurface);
                }
                if (eglContext != null && eglContext != EGL14.EGL_NO_CONTEXT) {
                    EGL14.eglDestroyContext(eglDisplay, eglContext);
                }
                EGL14.eglTerminate(eglDisplay);
            }
        } catch (Throwable e) {
            Log.w(TAG, "releaseEGL", e);
        }
        eglDisplay = null;
        eglContext = null;
        eglSurface = null;
        try {
            texture.release();
        } catch (Throwable e) {
            Log.w(TAG, "texture release", e);
        }
    }

    /** Sets up buffers, textures and shaders; runs on the rendering thread with EGL current. */
    protected abstract void initGLComponents();

    /** Frees what initGLComponents made; runs on the rendering thread. */
    protected abstract void deinitGLComponents();

    /** Draws one frame; returns false when there was nothing new to draw. */
    protected abstract boolean draw();
}
