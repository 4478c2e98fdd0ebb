/*
 * Feeds downscaled copies of video frames into Android's FaceDetector and reports a detected face
 * to a listener. onFrame retains a frame and posts it to the private handler thread. There
 * processFrame draws it into an offscreen GL framebuffer and reads it back as a bitmap, and hands
 * that bitmap to ChatDataHelper.executor for detection. Two atomic flags allow at most one frame
 * in GL rendering and one bitmap in detection at a time; any other frame or bitmap is dropped.
 * init must have created the EGL context on the handler thread before any frame is rendered.
 */
package app.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.FaceDetector;
import android.opengl.GLES20;
import android.os.Handler;
import android.os.HandlerThread;

import java.nio.ByteBuffer;
import java.util.concurrent.atomic.AtomicBoolean;

import com.velbetro.sayhi.ChatDataHelper;
import call.UpdateCallback;
import app.chat.action.MultiTaskRunnable;
import app.dispatch.DispatchRunnable2;
import app.dispatch.ActionRunnable;

import org.webrtc.AHAGlRectDrawer;
import org.webrtc.EglBase;
import org.webrtc.GlTextureFrameBuffer;
import org.webrtc.GlUtil;
import org.webrtc.ThreadUtils;
import org.webrtc.VideoFrame;
import org.webrtc.VideoFrameDrawer;

/**
 * Runs face detection on downscaled copies of video frames. GL rendering happens on the
 * "faceDetect" handler thread and detection runs on ChatDataHelper.executor. faceFound is the
 * armed flag: markFaceFound() sets it, and the first report or onFaceLost() clears it.
 */
public final class FaceDetectHelper {
    private static FaceDetectHelper instance;
    private FaceDetector detector;
    private int[] imageSize;
    private FaceDetectResource resource;
    private final FrameBitmapRenderer frameRenderer = new FrameBitmapRenderer();
    private EglBase eglBase = null;
    private boolean faceFound = false;
    /**
     * Set by processFrame's compareAndSet and cleared in processBitmap's finally block, so a new
     * bitmap is only queued once the previous detection has ended.
     */
    private final AtomicBoolean detecting = new AtomicBoolean(false);
    private UpdateCallback faceListener = null;
    private UpdateCallback resultListener = null;
    /**
     * Set in onFrame before a frame is posted and cleared in processFrame's finally block, so at
     * most one frame waits on or runs on the GL thread.
     */
    private final AtomicBoolean frameBusy = new AtomicBoolean(false);
    private final HandlerThread thread = new HandlerThread("faceDetect");
    private final Handler handler;

    public FaceDetectHelper() {
        thread.start();
        handler = new Handler(thread.getLooper());
    }

    /**
     * Runs off the GL thread. It owns the bitmap and recycles it on the normal path. The finally
     * block frees the detection slot even when detection throws.
     */
    public static void processBitmap(FaceDetectHelper helper, Bitmap bitmap, Object tag) {
        AtomicBoolean detecting = helper.detecting;
        try {
            // Report only faces found with enough confidence while detection is active
            if (helper.detectFaceConfidence(bitmap) > 0.505F && helper.faceFound) {
                // Clearing the flag makes this a one-shot report; later frames are ignored until
                // markFaceFound() arms it again.
                helper.faceFound = false;
                UpdateCallback faceListener = helper.faceListener;
                if (faceListener != null) {
                    // Code 0 signals a face, while onFaceLost() sends -1.
                    faceListener.onUpdate(0, tag);
                }
            }
            // detectFaceConfidence returns -1 when no face is found, which never passes the 0.505
            // threshold.
            bitmap.recycle();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            detecting.set(false);
        }
    }

    /**
     * Runs on the handler thread, where initEgl made the EGL context current. The result listener
     * is told once, on the first frame that reaches this point, and is then cleared.
     */
    public static void processFrame(FaceDetectHelper helper, VideoFrame frame, Object tag) {
        AtomicBoolean frameBusy = helper.frameBusy;
        UpdateCallback resultListener = helper.resultListener;
        if (resultListener != null) {
            resultListener.onUpdate(0, null);
            helper.resultListener = null;
        }
        try {
            Bitmap bitmap = helper.frameRenderer.renderToBitmap(frame);
            // When a detection is still running, the new bitmap is recycled at once instead of
            // being queued, so only the newest frame after each detection gets analysed.
            if (helper.detecting.compareAndSet(false, true)) {
                ChatDataHelper.executor.execute(new MultiTaskRunnable(helper, bitmap, tag, 5));
            } else {
                bitmap.recycle();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // This release balances the retain taken in onFrame before the frame was posted.
            // Clearing frameBusy lets onFrame post the next frame.
            frame.release();
            frameBusy.set(false);
        }
    }

    /**
     * Creates a pbuffer-backed EGL context that shares textures with sharedContext, then makes it
     * current on the calling thread. GLES calls in renderToBitmap rely on that current context.
     * Failures are only printed, which leaves eglBase possibly non-null but unusable.
     */
    public static void initEgl(FaceDetectHelper helper, EglBase.Context sharedContext) {
        try {
            helper.eglBase = EglBase.create(sharedContext, EglBase.CONFIG_PIXEL_BUFFER);
            helper.eglBase.createDummyPbufferSurface();
            helper.eglBase.makeCurrent();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Works on an RGB_565 copy because Android's FaceDetector only accepts that format. The
     * detector is built for fixed dimensions, so it is rebuilt whenever the bitmap size changes.
     * For example, 160x120 frames reuse one detector, and a switch to 120x160 creates a new one.
     */
    private float detectFaceConfidence(Bitmap bitmap) {
        Bitmap bm = bitmap.copy(Bitmap.Config.RGB_565, true);
        if (this.detector == null || this.imageSize == null) {
            this.imageSize = new int[]{bm.getWidth(), bm.getHeight()};
            this.detector = new FaceDetector(this.imageSize[0], this.imageSize[1], 1);
        }

        if (this.imageSize[0] != bm.getWidth() || this.imageSize[1] != bm.getHeight()) {
            this.imageSize = new int[]{bm.getWidth(), bm.getHeight()};
            this.detector = new FaceDetector(this.imageSize[0], this.imageSize[1], 1);
        }

        FaceDetector.Face[] faces = new FaceDetector.Face[1];
        int faceCount = this.detector.findFaces(bm, faces);
        bm.recycle();
        // Only one face slot is requested, so the result is the confidence of the single face
        // found, or -1 when there is none.
        return faceCount != 0 ? faces[0].confidence() : -1F;
    }

    /**
     * Lazily creates the shared helper. Each new helper starts its own HandlerThread.
     */
    public static FaceDetectHelper getInstance() {
        if (instance == null) {
            instance = new FaceDetectHelper();
        }
        return instance;
    }

    /**
     * Teardown is posted to the handler thread so the GL objects are freed on the thread that owns
     * their context. The thread quits last, after this task, so no later posted work runs.
     * instance is cleared at once, so a following getInstance builds a fresh helper with a new
     * thread while the old teardown may still be pending.
     */
    public static void releaseInstance() {
        FaceDetectHelper helper = instance;
        if (helper != null) {
            try {
                helper.handler.post(() -> {
                    try {
                        helper.faceFound = false;
                        helper.faceListener = null;
                        FrameBitmapRenderer renderer = helper.frameRenderer;
                        if (renderer != null) {
                            renderer.release();
                        }
                        FaceDetectResource resource = helper.resource;
                        if (resource != null) {
                            resource.release();
                            helper.resource = null;
                        }
                        EglBase eglBase = helper.eglBase;
                        if (eglBase != null) {
                            eglBase.release();
                            helper.eglBase = null;
                        }
                        HandlerThread thread = helper.thread;
                        if (thread != null) {
                            thread.quit();
                        }
                    } catch (Exception releaseError) {
                        releaseError.printStackTrace();
                    }
                });
            } catch (Exception e) {
            }
            instance = null;
        }
    }

    /**
     * resource is created only once. The EGL setup runs only while eglBase is null.
     * invokeAtFrontUninterruptibly places the setup at the front of the handler queue and blocks
     * the caller until it has run.
     */
    public final void init(Context context, EglBase.Context sharedContext) {
        if (resource == null) {
            resource = new FaceDetectResource(context);
        }
        if (eglBase != null) {
            return;
        }
        ThreadUtils.invokeAtFrontUninterruptibly(handler, new DispatchRunnable2(8, this, sharedContext));
    }

    public final boolean isFaceFound() {
        return faceFound;
    }

    /**
     * Frames reach the GL thread only when faceFound is set and analyze is true. When faceFound is
     * set and analyze is false, the method only fires the pending result listener. When faceFound
     * is false, the frame is ignored and nothing is retained.
     */
    public final void onFrame(VideoFrame frame, String tag, boolean analyze) {
        boolean enabled = this.faceFound;
        if (enabled && !analyze) {
            UpdateCallback resultListener = this.resultListener;
            if (resultListener != null) {
                resultListener.onUpdate(0, null);
                this.resultListener = null;
            }
            return;
        }
        // The compareAndSet claims the single render slot. If a frame is already in flight, this
        // one is dropped without being retained.
        if (enabled && eglBase != null && frameBusy.compareAndSet(false, true)) {
            frame.retain();
            handler.post(new ActionRunnable(this, frame, tag, 7));
        }
    }

    public final void setFaceListener(UpdateCallback listener) {
        this.faceListener = listener;
    }

    public final void setResultListener(UpdateCallback listener) {
        this.resultListener = listener;
    }

    public final void markFaceFound() {
        faceFound = true;
    }

    /**
     * Disarms detection and sends code -1, so a listener can tell a lost face from the code 0 that
     * processBitmap sends.
     */
    public final void onFaceLost(Object tag) {
        faceFound = false;
        UpdateCallback faceListener = this.faceListener;
        if (faceListener != null) {
            faceListener.onUpdate(-1, tag);
        }
    }

    /**
     * Holds the GL objects used to read a frame back. release must be called on the thread with
     * the helper's EGL context current, which releaseInstance ensures by posting to the handler
     * thread.
     */
    public static final class FrameBitmapRenderer {
        private final Matrix matrix = new Matrix();
        private final GlTextureFrameBuffer frameBuffer = new GlTextureFrameBuffer(6408);
        private final AHAGlRectDrawer rectDrawer = new AHAGlRectDrawer();
        private final VideoFrameDrawer frameDrawer = new VideoFrameDrawer();

        public final void release() {
            this.rectDrawer.release();
            this.frameDrawer.release();
            this.frameBuffer.release();
        }

        /**
         * The caller must have the EGL context current. The bitmap returned is new and owned by
         * the caller.
         */
        public final Bitmap renderToBitmap(VideoFrame frameData) {
            Matrix matrix = this.matrix;
            // The translate, scale(1, -1), translate sequence mirrors texture coordinates around
            // their centre. This flips the image vertically, so the rows read back with
            // glReadPixels come out upright in the bitmap.
            matrix.reset();
            matrix.preTranslate(0.5F, 0.5F);
            matrix.preScale(1F, 1F);
            matrix.preScale(1F, -1F);
            matrix.preTranslate(-0.5F, -0.5F);
            // Render at a quarter of the frame size
            int width = (int) (frameData.getRotatedWidth() * 0.25F);
            int height = (int) (0.25F * frameData.getRotatedHeight());
            this.frameBuffer.setSize(width, height);
            GLES20.glBindFramebuffer(36160, this.frameBuffer.getFrameBufferId());
            GLES20.glFramebufferTexture2D(
                36160,
                36064,
                3553,
                this.frameBuffer.getTextureId(),
                0
            );
            GLES20.glClearColor(0F, 0F, 0F, 0F);
            GLES20.glClear(16384);
            this.frameDrawer.drawFrame(frameData, this.rectDrawer, matrix, 0, 0, width, height);
            // Four bytes per pixel: 160x120 needs 76800 bytes, which copyPixelsFromBuffer then
            // fills into an ARGB_8888 bitmap of the same size.
            ByteBuffer bitmapBuffer = ByteBuffer.allocateDirect(width * height * 4);
            GLES20.glViewport(0, 0, width, height);
            GLES20.glReadPixels(0, 0, width, height, 6408, 5121, bitmapBuffer);
            GLES20.glBindFramebuffer(36160, 0);
            GlUtil.checkNoGLES2Error("EglRenderer.notifyCallbacks");
            Bitmap bitmapResult = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmapResult.copyPixelsFromBuffer(bitmapBuffer);
            return bitmapResult;
        }
    }
}
