package common.customview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;
import android.hardware.camera2.params.Face;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.Size;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.WindowManager;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import app.util.EffectBase;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The front-camera self-preview of the home screen's camera page, in two TextureViews: one on the
 * android.hardware.Camera API, one on camera2. Camera frames go into the external texture of a
 * VideoTextureRenderer, which draws them onto the view's surface through the chosen shader effect.
 * The camera is open only while the page's fragment is resumed. With a FaceDetectionCallback set,
 * the camera's own face detection runs, and the first frame with a face is handed to the callback
 * as a JPEG file.
 */
public final class CameraPreviewHelper {
    private static final String TAG = "CameraPreviewHelper";
    /** Largest preview picked, in pixels: 1280x720. */
    private static final int MAX_PREVIEW_PIXELS = 1280 * 720;
    /** Camera face scores run from 1 to 100; both APIs advise above 50 for a sure face. */
    private static final int MIN_FACE_SCORE = 50;

    private CameraPreviewHelper() {
    }

    public interface FaceDetectionCallback {
        /** Called once per preview, on a worker thread, with the frame where a face was seen. */
        void onCaptureFace(File file);
    }

    /**
     * Of the sizes, the one whose long-to-short ratio is nearest the view's, and of those near
     * alike the largest up to MAX_PREVIEW_PIXELS. A view not yet measured counts as 16:9. Null
     * only for an empty list.
     */
    static Size choosePreviewSize(List<Size> sizes, int viewWidth, int viewHeight) {
        final float target = viewWidth > 0 && viewHeight > 0
                ? (float) Math.max(viewWidth, viewHeight) / Math.min(viewWidth, viewHeight) : 16f / 9f;
        Size best = null;
        float bestDiff = Float.MAX_VALUE;
        Size smallest = null;
        for (Size size : sizes) {
            final int area = size.getWidth() * size.getHeight();
            if (smallest == null || area < smallest.getWidth() * smallest.getHeight()) {
                smallest = size;
            }
            if (area > MAX_PREVIEW_PIXELS || Math.min(size.getWidth(), size.getHeight()) == 0) {
                continue;
            }
            final float ratio = (float) Math.max(size.getWidth(), size.getHeight())
                    / Math.min(size.getWidth(), size.getHeight());
            final float diff = Math.abs(ratio - target);
            if (best == null || diff < bestDiff - 0.01f
                    || (Math.abs(diff - bestDiff) <= 0.01f && area > best.getWidth() * best.getHeight())) {
                best = size;
                bestDiff = diff;
            }
        }
        return best != null ? best : smallest;
    }

    /** The screen's rotation from its natural orientation, in degrees. */
    static int displayRotation(Context context) {
        final WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        switch (wm.getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_90:
                return 90;
            case Surface.ROTATION_180:
                return 180;
            case Surface.ROTATION_270:
                return 270;
            default:
                return 0;
        }
    }

    /**
     * What both previews share: the renderer on the view's surface, the effect, the lifecycle and
     * the face capture. A subclass opens its camera, starts it into the renderer's texture and
     * closes it.
     */
    abstract static class PreviewTextureView extends TextureView
            implements TextureView.SurfaceTextureListener, LifecycleEventObserver {
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        FaceDetectionCallback faceCallback;
        boolean resumed;
        private VideoTextureRenderer renderer;
        /** The renderer's input texture, where the camera writes; null until the renderer made it. */
        private SurfaceTexture cameraTexture;
        private EffectBase effect;
        private boolean faceCaptured;
        private int frameWidth;
        private int frameHeight;

        /**
         * The preview follows the fragment's view lifecycle. root is the page's view that will
         * hold the preview.
         */
        PreviewTextureView(Fragment fragment, View root) {
            super(fragment.requireContext());
            setSurfaceTextureListener(this);
            fragment.getViewLifecycleOwner().getLifecycle().addObserver(this);
        }

        /** Opens the camera, or logs why not; startPreviewIfReady follows once it is open. */
        abstract void openCamera();

        /** True once the camera is open and not yet showing its preview. */
        abstract boolean isCameraReady();

        /** Starts the preview into the texture. */
        abstract void startPreview(SurfaceTexture texture);

        /** Stops the preview and releases the camera; nothing when it is closed. */
        abstract void closeCamera();

        /**
         * Sets the effect drawn over the preview; null draws the frames as they are. It applies
         * from the next frame, and also to a renderer made later.
         */
        public final void updatePreviewEffect(EffectBase effect) {
            this.effect = effect;
            if (renderer != null) {
                renderer.updateShader(effect);
            }
        }

        /** Arms face capture; it applies from the next start of the preview. */
        public final void setFaceDetectionCallback(FaceDetectionCallback callback) {
            this.faceCallback = callback;
            this.faceCaptured = false;
        }

        @Override
        public final void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
            if (event == Lifecycle.Event.ON_RESUME) {
                resumed = true;
                openCamera();
            } else if (event == Lifecycle.Event.ON_PAUSE) {
                resumed = false;
                closeCamera();
            } else if (event == Lifecycle.Event.ON_DESTROY) {
                source.getLifecycle().removeObserver(this);
            }
        }

        final void startPreviewIfReady() {
            if (resumed && cameraTexture != null && isCameraReady()) {
                startPreview(cameraTexture);
            }
        }

        /**
         * The size of the camera frames as shown on screen: width and height of the sensor's
         * frame, swapped when the frames are turned by 90 or 270 degrees.
         */
        final void setFrameSize(int width, int height, int rotation) {
            final boolean turned = rotation == 90 || rotation == 270;
            frameWidth = turned ? height : width;
            frameHeight = turned ? width : height;
            if (renderer != null) {
                renderer.setVideoSize(frameWidth, frameHeight);
            }
        }

        @Override
        public final void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
            final VideoTextureRenderer r = new VideoTextureRenderer(getContext(), surface, width, height);
            r.updateShader(effect);
            if (frameWidth > 0) {
                r.setVideoSize(frameWidth, frameHeight);
            }
            renderer = r;
            // The texture is made on the rendering thread; the camera is started on this one.
            r.getVideoTexture(texture -> mainHandler.post(() -> {
                if (renderer == r) {
                    cameraTexture = texture;
                    startPreviewIfReady();
                }
            }));
            r.start();
            if (resumed) {
                openCamera();
            }
        }

        @Override
        public final void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
            if (renderer != null) {
                renderer.setViewSize(width, height);
                if (frameWidth > 0) {
                    renderer.setVideoSize(frameWidth, frameHeight);
                }
            }
        }

        /**
         * The camera stops before the renderer lets go of its texture. The renderer's thread
         * releases the view's surface when it ends, hence false.
         */
        @Override
        public final boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
            closeCamera();
            cameraTexture = null;
            if (renderer != null) {
                renderer.onPause();
                renderer = null;
            }
            return false;
        }

        @Override
        public final void onSurfaceTextureUpdated(SurfaceTexture surface) {
        }

        /**
         * Called on the main thread when the camera reports a face. The first time, the frame on
         * screen goes to a JPEG in the cache folder and then to the callback, off this thread.
         */
        final void onFaceSeen() {
            final FaceDetectionCallback callback = faceCallback;
            if (callback == null || faceCaptured) {
                return;
            }
            final Bitmap frame = getBitmap();
            if (frame == null) {
                return;
            }
            faceCaptured = true;
            final File file = new File(getContext().getCacheDir(), "face_" + System.currentTimeMillis() + ".jpg");
            new Thread(() -> {
                try (OutputStream out = new FileOutputStream(file)) {
                    frame.compress(Bitmap.CompressFormat.JPEG, 90, out);
                } catch (IOException e) {
                    Log.w(TAG, "face frame not saved", e);
                    return;
                } finally {
                    frame.recycle();
                }
                callback.onCaptureFace(file);
            }, "FaceCapture").start();
        }
    }

    /**
     * Preview on the android.hardware.Camera API.
     */
    public static final class Camera1PreviewTextureView extends PreviewTextureView
            implements Camera.FaceDetectionListener {
        private Camera camera;
        private final Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        private boolean previewing;

        public Camera1PreviewTextureView(Fragment fragment, View root) {
            super(fragment, root);
        }

        /** The front camera, or the first one when none faces front. */
        @Override
        final void openCamera() {
            if (camera != null) {
                return;
            }
            int id = -1;
            final int count = Camera.getNumberOfCameras();
            for (int i = 0; i < count; i++) {
                Camera.getCameraInfo(i, cameraInfo);
                if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                    id = i;
                    break;
                }
            }
            if (id == -1 && count > 0) {
                id = 0;
                Camera.getCameraInfo(0, cameraInfo);
            }
            if (id == -1) {
                Log.w(TAG, "no camera");
                return;
            }
            try {
                camera = Camera.open(id);
            } catch (RuntimeException e) {
                // In use by another app, or no permission.
                Log.w(TAG, "camera " + id + " did not open", e);
                camera = null;
                return;
            }
            if (camera == null) {
                Log.w(TAG, "camera " + id + " did not open");
                return;
            }
            previewing = false;
            startPreviewIfReady();
        }

        @Override
        final boolean isCameraReady() {
            return camera != null && !previewing;
        }

        @Override
        final void startPreview(SurfaceTexture texture) {
            try {
                final Camera.Parameters parameters = camera.getParameters();
                final List<Size> sizes = new ArrayList<>();
                final List<Camera.Size> supported = parameters.getSupportedPreviewSizes();
                if (supported != null) {
                    for (Camera.Size s : supported) {
                        sizes.add(new Size(s.width, s.height));
                    }
                }
                final Size size = choosePreviewSize(sizes, getWidth(), getHeight());
                if (size != null) {
                    parameters.setPreviewSize(size.getWidth(), size.getHeight());
                }
                final List<String> focusModes = parameters.getSupportedFocusModes();
                if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
                    parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
                }
                camera.setParameters(parameters);

                // As the Camera API asks: a front camera's picture is mirrored, so its turn is
                // counted the other way.
                final int degrees = displayRotation(getContext());
                final int rotation = cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT
                        ? (360 - (cameraInfo.orientation + degrees) % 360) % 360
                        : (cameraInfo.orientation - degrees + 360) % 360;
                camera.setDisplayOrientation(rotation);
                final Camera.Size shown = camera.getParameters().getPreviewSize();
                setFrameSize(shown.width, shown.height, rotation);

                camera.setPreviewTexture(texture);
                camera.startPreview();
                previewing = true;
                if (faceCallback != null && parameters.getMaxNumDetectedFaces() > 0) {
                    camera.setFaceDetectionListener(this);
                    camera.startFaceDetection();
                }
            } catch (IOException | RuntimeException e) {
                Log.w(TAG, "preview did not start", e);
                closeCamera();
            }
        }

        @Override
        final void closeCamera() {
            final Camera c = camera;
            if (c == null) {
                return;
            }
            camera = null;
            previewing = false;
            try {
                c.setFaceDetectionListener(null);
                c.stopPreview();
            } catch (RuntimeException e) {
                Log.w(TAG, "stopPreview", e);
            }
            c.release();
        }

        @Override
        public final void onFaceDetection(Camera.Face[] faces, Camera c) {
            if (faces != null && faces.length > 0 && faces[0].score >= MIN_FACE_SCORE) {
                onFaceSeen();
            }
        }
    }

    /**
     * Preview on the camera2 API; its callbacks come on the main thread.
     */
    public static final class Camera2PreviewTextureView extends PreviewTextureView {
        private CameraDevice device;
        private CameraCaptureSession session;
        private Surface surface;
        private Size previewSize;
        private int sensorOrientation;
        private boolean frontFacing;
        private boolean faceDetectSupported;
        private boolean opening;
        private boolean previewing;

        public Camera2PreviewTextureView(Fragment fragment, View root) {
            super(fragment, root);
        }

        /** The front camera, or the first one when none faces front. */
        @Override
        final void openCamera() {
            if (device != null || opening) {
                return;
            }
            final CameraManager manager = (CameraManager) getContext().getSystemService(Context.CAMERA_SERVICE);
            try {
                String id = null;
                for (String candidate : manager.getCameraIdList()) {
                    final Integer facing = manager.getCameraCharacteristics(candidate)
                            .get(CameraCharacteristics.LENS_FACING);
                    if (id == null || (facing != null && facing == CameraCharacteristics.LENS_FACING_FRONT)) {
                        id = candidate;
                        if (facing != null && facing == CameraCharacteristics.LENS_FACING_FRONT) {
                            break;
                        }
                    }
                }
                if (id == null) {
                    Log.w(TAG, "no camera");
                    return;
                }
                final CameraCharacteristics characteristics = manager.getCameraCharacteristics(id);
                final StreamConfigurationMap map = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
                final Size[] sizes = map != null ? map.getOutputSizes(SurfaceTexture.class) : null;
                previewSize = choosePreviewSize(sizes != null ? Arrays.asList(sizes) : Collections.emptyList(),
                        getWidth(), getHeight());
                final Integer orientation = characteristics.get(CameraCharacteristics.SENSOR_ORIENTATION);
                sensorOrientation = orientation != null ? orientation : 0;
                final Integer facing = characteristics.get(CameraCharacteristics.LENS_FACING);
                frontFacing = facing != null && facing == CameraCharacteristics.LENS_FACING_FRONT;
                faceDetectSupported = false;
                final int[] modes = characteristics.get(CameraCharacteristics.STATISTICS_INFO_AVAILABLE_FACE_DETECT_MODES);
                if (modes != null) {
                    for (int mode : modes) {
                        if (mode == CameraCharacteristics.STATISTICS_FACE_DETECT_MODE_SIMPLE) {
                            faceDetectSupported = true;
                        }
                    }
                }
                opening = true;
                manager.openCamera(id, new CameraDevice.StateCallback() {
                    @Override
                    public void onOpened(CameraDevice camera) {
                        opening = false;
                        if (!resumed) {
                            camera.close();
                            return;
                        }
                        device = camera;
                        previewing = false;
                        startPreviewIfReady();
                    }

                    @Override
                    public void onDisconnected(CameraDevice camera) {
                        opening = false;
                        if (device == camera) {
                            closeCamera();
                        } else {
                            camera.close();
                        }
                    }

                    @Override
                    public void onError(CameraDevice camera, int error) {
                        Log.w(TAG, "camera error " + error);
                        onDisconnected(camera);
                    }
                }, mainHandler);
            } catch (CameraAccessException | RuntimeException e) {
                // Also SecurityException, without the camera permission.
                opening = false;
                Log.w(TAG, "camera did not open", e);
            }
        }

        @Override
        final boolean isCameraReady() {
            return device != null && !previewing;
        }

        @Override
        final void startPreview(SurfaceTexture texture) {
            try {
                if (previewSize != null) {
                    texture.setDefaultBufferSize(previewSize.getWidth(), previewSize.getHeight());
                    final int degrees = displayRotation(getContext());
                    final int rotation = frontFacing ? (sensorOrientation + degrees) % 360
                            : (sensorOrientation - degrees + 360) % 360;
                    setFrameSize(previewSize.getWidth(), previewSize.getHeight(), rotation);
                }
                surface = new Surface(texture);
                final CaptureRequest.Builder builder = device.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
                builder.addTarget(surface);
                final boolean detectFaces = faceDetectSupported && faceCallback != null;
                if (detectFaces) {
                    builder.set(CaptureRequest.STATISTICS_FACE_DETECT_MODE,
                            CaptureRequest.STATISTICS_FACE_DETECT_MODE_SIMPLE);
                }
                previewing = true;
                final CameraDevice camera = device;
                camera.createCaptureSession(Collections.singletonList(surface), new CameraCaptureSession.StateCallback() {
                    @Override
                    public void onConfigured(CameraCaptureSession s) {
                        if (device != camera) {
                            s.close();
                            return;
                        }
                        session = s;
                        try {
                            s.setRepeatingRequest(builder.build(), detectFaces ? new FaceCaptureCallback() : null, mainHandler);
                        } catch (CameraAccessException | RuntimeException e) {
                            Log.w(TAG, "preview did not start", e);
                            closeCamera();
                        }
                    }

                    @Override
                    public void onConfigureFailed(CameraCaptureSession s) {
                        Log.w(TAG, "preview session failed");
                        closeCamera();
                    }
                }, mainHandler);
            } catch (CameraAccessException | RuntimeException e) {
                Log.w(TAG, "preview did not start", e);
                closeCamera();
            }
        }

        @Override
        final void closeCamera() {
            previewing = false;
            if (session != null) {
                session.close();
                session = null;
            }
            if (device != null) {
                device.close();
                device = null;
            }
            if (surface != null) {
                surface.release();
                surface = null;
            }
        }

        private final class FaceCaptureCallback extends CameraCaptureSession.CaptureCallback {
            @Override
            public void onCaptureCompleted(CameraCaptureSession s, CaptureRequest request, TotalCaptureResult result) {
                final Face[] faces = result.get(CaptureResult.STATISTICS_FACES);
                if (faces != null && faces.length > 0 && faces[0].getScore() >= MIN_FACE_SCORE) {
                    onFaceSeen();
                }
            }
        }
    }
}
