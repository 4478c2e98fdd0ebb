/*
 * Records a short video from a camera, preferring the front one, and returns the kept file to the
 * caller as an activity result. The activity first gets camera and then microphone permission. It
 * then places the Camera2-based CameraFragment or the legacy-API LegacyCameraFragment in its
 * content view, chosen by the "camera" extra. Each recorder writes a fixed-name MP4 capped at
 * 10000 ms and does not offer clips of 3000 ms or less. A kept clip goes through showVideoPreview
 * into VideoPlayerFragment, whose cancel deletes it and reruns the permission check, and whose OK
 * calls returnRecordedFile.
 */
package live.aha.ui;

import app.util.AppUtils;
import app.util.PermissionHelper;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CameraMetadata;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.util.Size;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import common.customview.AutoFitSurfaceView;
import common.customview.AutoFitTextureView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

public class VideoRecorderActivity extends AppCompatActivity {

	private PermissionHelper permissionHelper;
	/**
	 * Read from the "camera" intent extra in onCreate; true makes replaceWithRecorderFragment use
	 * CameraFragment, false LegacyCameraFragment.
	 */
	private boolean useCamera;

	/**
	 * Static helpers shared by the recorder fragments: an orientation hint for MediaRecorder and
	 * size pickers for the Camera2 path.
	 */
	static final class CameraUtils {
		public static final int DEFAULT_ROTATION = 0;

		/**
		 * Map display rotation to the recorder orientation hint for a sensor mounted at 90
		 * degrees; orientationMap270 does the same for a 270-degree sensor.
		 */
		private static final SparseIntArray orientationMap90 = new SparseIntArray();
		private static final SparseIntArray orientationMap270 = new SparseIntArray();

		static {
			orientationMap90.append(Surface.ROTATION_0, 90);
			orientationMap90.append(Surface.ROTATION_90, 0);
			orientationMap90.append(Surface.ROTATION_180, 270);
			orientationMap90.append(Surface.ROTATION_270, 180);
			orientationMap270.append(Surface.ROTATION_0, 270);
			orientationMap270.append(Surface.ROTATION_90, 0);
			orientationMap270.append(Surface.ROTATION_180, 90);
			orientationMap270.append(Surface.ROTATION_270, 180);
		}

		/**
		 * Looks up the hint by display rotation in the table for the sensor angle: sensor 90 at
		 * ROTATION_0 gives 90, and sensor 270 at ROTATION_180 gives 90. Any other sensor angle,
		 * such as 0, yields 0, and a rotation missing from a table yields SparseIntArray's default
		 * of 0.
		 */
		public static int getOrientationHint(int rotation, int sensorOrientation) {
			switch (sensorOrientation) {
				case 90:
					return CameraUtils.orientationMap90.get(rotation);
				case 270:
					return CameraUtils.orientationMap270.get(rotation);
				default:
					return 0;
			}
		}

		/**
		 * Returns the size whose area is closest to 640x480 among sizes of the wanted 4:3 shape,
		 * falling back to the closest area of any shape, and null for an empty array. Integer
		 * division keeps the ratio test exact: 1280x960 passes the vertical test because
		 * 960*640/480 is 1280, but its area gap of 921600 loses to 0 for 640x480.
		 */
		@TargetApi(21)
		public static Size chooseVideoSize(Size[] choices, boolean isVertical) {
			// we need 640x480 or 480x640
			Size best = null;
			int areaDiff = Integer.MAX_VALUE;
			if (isVertical) {
				for (Size option : choices) {
					// A vertical sensor keeps landscape-shaped 4:3 sizes such as 640x480; the
					// other branch keeps portrait-shaped ones such as 480x640.
					if (option.getWidth() != (option.getHeight() * 640) / 480) continue;
					final int area = option.getWidth() * option.getHeight();
					final int diff = Math.abs(area - (640 * 480));
					if (diff < areaDiff) {
						areaDiff = diff;
						best = option;
					}
				}
			} else {
				for (Size option : choices) {
					if (option.getWidth() != (option.getHeight() * 480) / 640) continue;
					final int area = option.getWidth() * option.getHeight();
					final int diff = Math.abs(area - (640 * 480));
					if (diff < areaDiff) {
						areaDiff = diff;
						best = option;
					}
				}
			}
			if (best == null) {  // no ratio option available
				// areaDiff is still Integer.MAX_VALUE here because it only changes together with
				// best, so the first size always becomes a candidate.
				for (Size option : choices) {
					final int area = option.getWidth() * option.getHeight();
					final int diff = Math.abs(area - (640 * 480));
					if (diff < areaDiff) {
						areaDiff = diff;
						best = option;
					}
				}
			}
			return best;
		}

		// preview size with the aspect ratio of the video and the area closest to width x height
		@TargetApi(21)
		public static Size chooseOptimalPreviewSize(Size[] choices, int width,
		                                            int height, Size aspectRatio) {
			// The ratio test derives the height from the width: with a 640x480 video, 960x720
			// passes (960*480/640 = 720) while 1280x720 fails. Returns null when nothing matches;
			// a null aspectRatio throws NullPointerException, which openCamera catches.
			int optimalWidth = aspectRatio.getWidth();
			int optimalHeight = aspectRatio.getHeight();
			int areaDiff = Integer.MAX_VALUE;
			Size optimalSize = null;
			for (Size option : choices) {
				if (option.getHeight() != (option.getWidth() * optimalHeight) / optimalWidth)
					continue;
				final int area = option.getWidth() * option.getHeight();
				final int diff = Math.abs(area - width * height);
				if (diff < areaDiff) {
					areaDiff = diff;
					optimalSize = option;
				}
			}
			return optimalSize;
		}

	}

	/**
	 * Camera2 recorder. onResume starts a background handler thread and opens the camera, onOpened
	 * builds a preview-only capture session, and the record button rebuilds the session with both
	 * the preview and MediaRecorder surfaces. The camera and session are closed on pause, after
	 * stopping and before each switch. A semaphore pairs each open with its completion callback.
	 */
	@TargetApi(21)
	public static class CameraFragment extends Fragment {

		private CameraDevice cameraDevice;
		private AutoFitTextureView textureView;
		private MediaRecorder mediaRecorder;
		private Button recordButton;
		private Chronometer chronometer;
		private CaptureRequest.Builder requestBuilder;
		private Size videoSize;
		private Size previewSize;
		/**
		 * Sensor mounting angle of the open camera, read in openCamera and used for both the
		 * video-size shape and the recorder orientation hint.
		 */
		private Integer sensorOrientation;
		private String cameraId;
		/**
		 * Absolute path of the file being recorded. prepareMediaRecorder chooses it when empty and
		 * stopRecording clears it, so code that needs it must copy it before stopping.
		 */
		private String outputPath;
		private File recordedFile = null;
		private CameraCaptureSession captureSession;
		private HandlerThread backgroundThread;
		private Handler backgroundHandler;
		/**
		 * Elapsed-realtime stamp of the recording start, compared against 3000 ms to decide
		 * whether a clip is long enough to keep.
		 */
		private long recordStartTime;
		/**
		 * Display size in pixels from onActivityCreated; every openCamera call in this fragment
		 * passes these rather than the texture view's own size.
		 */
		private int viewWidth;
		private int viewHeight;
		/**
		 * recording is set through markRecording and cleared by stopRecording; recordingSaved
		 * marks a long-enough clip interrupted by onPause, so onResume shows it instead of
		 * reopening the camera.
		 */
		private boolean recording = false;
		private boolean recordingSaved = false;

		/**
		 * Package-level static accessors that let code holding a fragment reference read or change
		 * this instance's private recorder state.
		 */
		static Button getRecordButton(CameraFragment f) {
			return f.recordButton;
		}

		static Chronometer getChronometer(CameraFragment f) {
			return f.chronometer;
		}

		static MediaRecorder getMediaRecorder(CameraFragment f) {
			return f.mediaRecorder;
		}

		static void setCaptureSession(CameraFragment f, CameraCaptureSession session) {
			f.captureSession = session;
		}

		static void markRecording(CameraFragment f) {
			f.recording = true;
		}

		static void setRecordStartTime(CameraFragment f, long time) {
			f.recordStartTime = time;
		}

		/**
		 * Installed by onResume when the texture is not yet available, because
		 * createPreviewSession needs the SurfaceTexture. Opening is skipped while a saved clip is
		 * pending, since onResume shows that clip instead.
		 */
		private TextureView.SurfaceTextureListener surfaceTextureListener = new TextureView.SurfaceTextureListener() {
			@Override
			public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
				if (!recordingSaved) {
					openCamera(viewWidth, viewHeight);
				}
			}

			@Override
			public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
				configureTransform(width, height);
			}

			@Override
			public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
				// Returning true lets the TextureView release the SurfaceTexture itself.
				return true;
			}

			@Override
			public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
			}

		};
		/**
		 * One permit guards the camera device: openCamera takes it and onOpened, onDisconnected or
		 * onError gives it back, so closeCamera blocks while an open is still waiting for its
		 * callback.
		 */
		private Semaphore cameraOpenCloseLock = new Semaphore(1);
		private CameraDevice.StateCallback stateCallback = new CameraDevice.StateCallback() {

			@Override
			public void onOpened(@NonNull CameraDevice cameraDevice) {
				// The device must be stored before createPreviewSession, which returns early while
				// cameraDevice is null; the permit is released only after the session request has
				// been issued.
				CameraFragment.this.cameraDevice = cameraDevice;
				createPreviewSession();
				cameraOpenCloseLock.release();
				if (null != textureView) {
					configureTransform(textureView.getWidth(), textureView.getHeight());
				}
			}

			@Override
			public void onDisconnected(@NonNull CameraDevice cameraDevice) {
				cameraOpenCloseLock.release();
				cameraDevice.close();
				CameraFragment.this.cameraDevice = null;
			}

			@Override
			public void onError(@NonNull CameraDevice cameraDevice, int error) {
				cameraOpenCloseLock.release();
				cameraDevice.close();
				CameraFragment.this.cameraDevice = null;

				// Unlike onDisconnected, an error also finishes the host activity.
				final Activity activity = getActivity();
				if (null != activity) {
					activity.finish();
				}
			}

		};
		private final MediaRecorder.OnInfoListener infoListener = new MediaRecorder.OnInfoListener() {

			@Override
			public void onInfo(MediaRecorder mr, int what, int extra) {
				switch (what) {
					case MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED:

						// ensure correct saving
						final File recordedVideo = new File(outputPath);
						// The path was captured above because stopRecording sets outputPath to
						// null. This runs when the 10000 ms cap from prepareMediaRecorder is
						// reached, and closes session and camera before stopping the recorder, as
						// stopRecordingVideo does.
						closeCaptureSession();
						closeCamera();
						stopRecording();
						((VideoRecorderActivity) getActivity()).showVideoPreview(recordedVideo);
						break;
				}
			}

		};

		@Nullable
		@Override
		public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
			return inflater.inflate(R.layout.fragment_video_recorder, container, false);
		}

		@Override
		public void onActivityCreated(@Nullable Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);
			// The display size, not the view size, is kept as the target area for preview-size
			// selection.
			final DisplayMetrics display = getResources().getDisplayMetrics();
			viewWidth = display.widthPixels;
			viewHeight = display.heightPixels;
			textureView = (AutoFitTextureView) getView().findViewById(R.id.texture_view);
			chronometer = (Chronometer) getView().findViewById(R.id.chronometer);
			chronometer.setVisibility(View.INVISIBLE);
			// button1 toggles recording; button2 is hidden because this fragment switches cameras
			// from the options menu.
			recordButton = (Button) getView().findViewById(android.R.id.button1);
			recordButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (recording) {
						CameraFragment.this.stopRecordingVideo();
					} else {
						startRecording();
					}
				}
			});
			recordButton.setText(R.string.show_create);
			getView().findViewById(android.R.id.button2).setVisibility(View.GONE);
		}

		@Override
		public void onCreate(@Nullable Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);

			// get front camera
			final CameraManager cameraManager = (CameraManager) getActivity().getSystemService(Context.CAMERA_SERVICE);
			// A front-facing camera wins, then the first listed id; an access error or an empty
			// list leaves the empty id.
			String id = "";
			try {
				final String[] cameraIdList = cameraManager.getCameraIdList();
				for (String cameraId : cameraIdList) {
					CameraCharacteristics characteristics = cameraManager.getCameraCharacteristics(cameraId);

					// front camera
					if (characteristics.get(CameraCharacteristics.LENS_FACING) == CameraCharacteristics.LENS_FACING_FRONT) {
						id = cameraId;
						break;
					}
				}

				// fallback to first camera
				if (id.isEmpty() && cameraIdList.length > 0) {
					id = cameraIdList[0];
				}
			} catch (CameraAccessException e) {
				e.printStackTrace();
				id = "";
			}
			cameraId = id;
			// Needed so the switch-camera item is added to the options menu.
			setHasOptionsMenu(true);
		}

		@Override
		public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
			super.onCreateOptionsMenu(menu, menuInflater);

			// don't show camera button while recording
			if (!recording) {

				// only show "switch camera" if the device has more than one
				final Context context = getActivity();
				CameraManager cameraManager;
				// Any error while reading the camera list leaves the item out; the menu is rebuilt
				// on each invalidateOptionsMenu, so the item follows the recording flag at that
				// time.
				try {
					cameraManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
					if (cameraManager.getCameraIdList().length < 2) {
						return;
					}
				} catch (Exception e) {
					e.printStackTrace();
					return;
				}
				// Item id 0 is what onOptionsItemSelected matches to switch cameras.
				MenuItem menuItem = menu.add(0, 0, 0, R.string.switch_camera);
				menuItem.setIcon(R.drawable.icon_camera);
				menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
			}
		}

		@Override
		public boolean onOptionsItemSelected(MenuItem menuItem) {
			switch (menuItem.getItemId()) {
				case 0:
					// An active recording is stopped without showing its preview.
					if (recording) {
						stopRecording();
					}

					// switch camera
					String currentId = cameraId;
					final Context context = getActivity();
					CameraManager cameraManager;
					String nextCameraId = "";
					try {
						cameraManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
						final String[] cameraIdList = cameraManager.getCameraIdList();
						// Picks the id after the current one and wraps to the first: with ids
						// ["0","1"] and current "1", the loop finds no successor and the fallback
						// picks "0". An id missing from the list also falls back to the first.
						// Breaking out of the labeled block skips that fallback.
						selector: {
							for (int i = 0; i < cameraIdList.length; i++) {
								if (cameraIdList[i].equals(currentId) && i + 1 < cameraIdList.length) {
									nextCameraId = cameraIdList[i + 1];
									break selector;
								}
							}
							if (cameraIdList.length > 0) {
								nextCameraId = cameraIdList[0];
							}
						}
					} catch (CameraAccessException e) {
						e.printStackTrace();
						nextCameraId = "";
					}
					// With a single camera the same id comes back, so nothing is reopened.
					if (nextCameraId.equals(cameraId)) {
						return true;
					}
					cameraId = nextCameraId;
					// Closing first returns the single semaphore permit that openCamera must
					// obtain.
					closeCamera();
					openCamera(viewWidth, viewHeight);
					return true;
			}
			return super.onOptionsItemSelected(menuItem);
		}

		@Override
		public void onResume() {
			// A clip kept during onPause is shown instead of reopening the camera; no background
			// thread is started on that path.
			super.onResume();

			// show view with recorded video
			if (recordingSaved) {
				((VideoRecorderActivity) getActivity()).showVideoPreview(recordedFile);
				return;
			}

			// start background thread
			backgroundThread = new HandlerThread("CameraBackground");
			backgroundThread.start();
			backgroundHandler = new Handler(backgroundThread.getLooper());

			// start camera
			chronometer.setVisibility(View.INVISIBLE);
			// Rebuilds the menu so the switch-camera item reflects the recording flag.
			getActivity().invalidateOptionsMenu();
			if (textureView.isAvailable()) {
				openCamera(viewWidth, viewHeight);
			} else {
				textureView.setSurfaceTextureListener(surfaceTextureListener);
			}
		}

		@Override
		public void onPause() {
			// Session and camera close before the recorder stops. A running clip longer than 3000
			// ms is kept as recordedFile and flagged so onResume shows it; a shorter one is
			// stopped and not offered.
			closeCaptureSession();
			closeCamera();
			if (recording) {
				final long videoLength = SystemClock.elapsedRealtime() - recordStartTime;
				recordedFile = new File(outputPath);
				final boolean sufficientLength = videoLength > 3000L;
				recordingSaved = sufficientLength;

				// finish recording
				stopRecording();
			}
			if (backgroundThread != null) {
				// quitSafely lets already queued messages run before the looper exits, and join
				// waits for the thread to end; on interruption the old references stay set.
				backgroundThread.quitSafely();
				try {
					backgroundThread.join();
					backgroundThread = null;
					backgroundHandler = null;
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			super.onPause();
		}

		// private

		void updatePreview() {
			// Sets auto control mode and starts the repeating request on captureSession. It relies
			// on requestBuilder from createPreviewSession or startRecording and on a session
			// stored through setCaptureSession; a new repeating request replaces the previous one.
			if (null == cameraDevice) {
				return;
			}

			try {

				// automatic control mode
				requestBuilder.set(CaptureRequest.CONTROL_MODE, CameraMetadata.CONTROL_MODE_AUTO);
				captureSession.setRepeatingRequest(requestBuilder.build(), null, backgroundHandler);
			} catch (CameraAccessException e) {
				e.printStackTrace();
			}
		}

		/**
		 * Returns at once when no device is open. Otherwise it waits for the permit, so closing
		 * cannot overlap an open still awaiting its callback, and hands the permit back in
		 * finally.
		 */
		private void closeCamera() {
			if (null == cameraDevice) {
				return;
			}
			try {
				cameraOpenCloseLock.acquire();
				closeCaptureSession();

				// close camera
				if (cameraDevice != null) {
					cameraDevice.close();
					cameraDevice = null;
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
				throw new RuntimeException("Interrupted while trying to lock camera closing.");
			} finally {
				cameraOpenCloseLock.release();
			}
		}

		private void closeCaptureSession() {
			if (null != captureSession) {
				captureSession.close();
				captureSession = null;
			}
		}

		/**
		 * Only landscape display rotations change the matrix; at ROTATION_0 or ROTATION_180 an
		 * identity matrix is set. The buffer rectangle swaps the preview's width and height. A
		 * 1920x1080 view with a 640x480 preview scales by max(1080/480, 1920/640) = 3. The
		 * rotation is 90 * (rotation - 2): ROTATION_90 (1) gives -90 degrees and ROTATION_270 (3)
		 * gives 90.
		 */
		private void configureTransform(int viewWidth, int viewHeight) {
			final Activity context = getActivity();
			if (null == textureView || null == previewSize || null == context) {
				return;
			}

			// rotation
			final WindowManager windowManager = context.getWindowManager();
			int surfaceRotation = windowManager.getDefaultDisplay().getRotation();
			Matrix matrix = new Matrix();
			RectF viewRect = new RectF(0, 0, viewWidth, viewHeight);
			RectF bufferRect = new RectF(0, 0, previewSize.getHeight(), previewSize.getWidth());
			float centerX = viewRect.centerX();
			float centerY = viewRect.centerY();

			// landscape
			if (Surface.ROTATION_90 == surfaceRotation || Surface.ROTATION_270 == surfaceRotation) {
				bufferRect.offset(centerX - bufferRect.centerX(), centerY - bufferRect.centerY());
				matrix.setRectToRect(viewRect, bufferRect, Matrix.ScaleToFit.FILL);
				float scale = Math.max(
						(float) viewHeight / previewSize.getHeight(),
						(float) viewWidth / previewSize.getWidth());
				matrix.postScale(scale, scale, centerX, centerY);
				matrix.postRotate(90 * (surfaceRotation - 2), centerX, centerY);
			}
			textureView.setTransform(matrix);
		}

		/**
		 * Takes the permit, waiting up to 2500 ms, then picks video and preview sizes for
		 * cameraId, shapes and transforms the texture view, and opens the device asynchronously so
		 * that stateCallback.onOpened continues. The permit stays held until a stateCallback
		 * method returns it.
		 */
		private void openCamera(int width, int height) {
			final Activity context = getActivity();
			if (null == context || context.isFinishing()) {
				return;
			}
			CameraManager cameraManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
			try {
				if (!cameraOpenCloseLock.tryAcquire(2500, TimeUnit.MILLISECONDS)) {
					throw new RuntimeException("Time out waiting to lock camera opening.");
				}
				String cameraId = this.cameraId;
				CameraCharacteristics characteristics = cameraManager.getCameraCharacteristics(cameraId);
				StreamConfigurationMap map = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
				sensorOrientation = characteristics.get(CameraCharacteristics.SENSOR_ORIENTATION);
				if (map == null) {
					throw new RuntimeException("Cannot get available preview/video sizes");
				}
				// The sensor angle picks the size shape: 90 or 270 asks chooseVideoSize for
				// landscape-shaped 4:3 sizes.
				videoSize = CameraUtils.chooseVideoSize(
						map.getOutputSizes(MediaRecorder.class), sensorOrientation == 90 || sensorOrientation == 270);
				// The preview must share the video's aspect ratio and is sized closest to the
				// display area passed in.
				previewSize = CameraUtils.chooseOptimalPreviewSize(
						map.getOutputSizes(SurfaceTexture.class), width, height, videoSize);

				// aspect ratio
				final int orientation = getResources().getConfiguration().orientation;
				// Portrait swaps the dimensions, so a 960x720 preview gives the view a 720:960
				// ratio.
				if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
					textureView.setAspectRatio(previewSize.getWidth(), previewSize.getHeight());
				} else {
					textureView.setAspectRatio(previewSize.getHeight(), previewSize.getWidth());
				}
				configureTransform(width, height);
				// A null handler delivers stateCallback on the calling thread's looper.
				cameraManager.openCamera(cameraId, stateCallback, null);
			} catch (CameraAccessException e) {
				context.finish();
			} catch (NullPointerException e) {

				// no usable preview size: give the permit back and close
				cameraOpenCloseLock.release();
				context.finish();
			} catch (InterruptedException e) {
				throw new RuntimeException("Interrupted while trying to lock camera opening.");
			}
		}

		/**
		 * Creates the recorder or reuses it after reset, then configures it in the order
		 * MediaRecorder requires: sources, output format, then file, rate, size and encoders, and
		 * finally prepare. The video size comes from openCamera's videoSize.
		 */
		private void prepareMediaRecorder() throws IOException {
			final Activity context = getActivity();
			if (null == context) {
				return;
			}
			if (mediaRecorder == null) {
				mediaRecorder = new MediaRecorder();
			} else {
				mediaRecorder.reset();
			}

			// set outputs
			mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			mediaRecorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
			mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);

			// pick an output path if none is set
			if (outputPath == null || outputPath.isEmpty()) {
				final Context activity = getActivity();
				// The first external files directory is preferred, then internal files; the name
				// is fixed, so each recording overwrites the previous pp.mp4.
				final File[] externalFilesDirs = ContextCompat.getExternalFilesDirs(activity, null);
				final File outputFile = externalFilesDirs.length > 0
						? new File(externalFilesDirs[0], "pp.mp4")
						: new File(activity.getFilesDir(), "pp.mp4");
				outputPath = outputFile.getAbsolutePath();
			}
			mediaRecorder.setOutputFile(outputPath);
			// The bit rate is in bits per second, as setVideoEncodingBitRate takes it, and 30
			// frames per second are requested.
			int bitRate = 3145728;
			mediaRecorder.setVideoEncodingBitRate(bitRate);
			mediaRecorder.setVideoFrameRate(30);
			mediaRecorder.setVideoSize(videoSize.getWidth(), videoSize.getHeight());
			mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
			mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);

			// orientation
			final WindowManager windowManager = context.getWindowManager();
			int rotation = windowManager.getDefaultDisplay().getRotation();
			// Combines the display rotation at record time with the sensor angle; ROTATION_0 on a
			// 270-degree sensor gives a hint of 270.
			int orientationHint = CameraUtils.getOrientationHint(rotation, sensorOrientation);
			mediaRecorder.setOrientationHint(orientationHint);

			// limits
			mediaRecorder.setMaxDuration(10000);
			mediaRecorder.setOnInfoListener(infoListener);
			mediaRecorder.prepare();
		}

		/**
		 * stop throws a RuntimeException when too little was recorded to write a valid file; it is
		 * logged, and the recorder is still reset and released. Clearing outputPath makes the next
		 * prepareMediaRecorder choose a path again.
		 */
		private void stopRecording() {
			recording = false;
			recordButton.setText(R.string.show_create);
			try {
				mediaRecorder.stop();
			} catch (RuntimeException e) {
				e.printStackTrace();
			}
			mediaRecorder.reset();
			mediaRecorder.release();
			mediaRecorder = null;
			getActivity();
			chronometer.stop();
			outputPath = null;
		}

		/**
		 * Builds a preview-only session. The texture buffer is set to the chosen preview size, and
		 * one Surface wrapping it is both the request target and the session's only output. Any
		 * earlier session is closed first.
		 */
		private void createPreviewSession() {
			if (null == cameraDevice || !textureView.isAvailable() || null == previewSize) {
				return;
			}

			// preview
			try {
				closeCaptureSession();
				SurfaceTexture texture = textureView.getSurfaceTexture();
				texture.setDefaultBufferSize(previewSize.getWidth(), previewSize.getHeight());
				requestBuilder = cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
				Surface previewSurface = new Surface(texture);
				requestBuilder.addTarget(previewSurface);
				cameraDevice.createCaptureSession(Collections.singletonList(previewSurface), new CameraSessionCallback(this), backgroundHandler);
			} catch (CameraAccessException e) {
				e.printStackTrace();
			}
		}

		/**
		 * Replaces the preview session with one that feeds both the preview surface and the
		 * recorder's input surface under a TEMPLATE_RECORD request. The button is disabled here
		 * and only the failure path below re-enables it, after which a fresh preview session is
		 * built.
		 */
		private void startRecording() {
			if (null == cameraDevice || !textureView.isAvailable() || null == previewSize) {
				return;
			}

			// record
			try {
				recordButton.setEnabled(false);
				closeCaptureSession();
				prepareMediaRecorder();
				SurfaceTexture texture = textureView.getSurfaceTexture();
				texture.setDefaultBufferSize(previewSize.getWidth(), previewSize.getHeight());
				requestBuilder = cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_RECORD);
				final List<Surface> surfaces = new ArrayList<Surface>();

				// preview
				Surface previewSurface = new Surface(texture);
				surfaces.add(previewSurface);
				requestBuilder.addTarget(previewSurface);

				// camera recorder
				Surface recorderSurface = mediaRecorder.getSurface();
				surfaces.add(recorderSurface);
				requestBuilder.addTarget(recorderSurface);
				cameraDevice.createCaptureSession(
						surfaces,
						new CameraSessionStartCallback(this),
						backgroundHandler);
			} catch (CameraAccessException | IOException e) {
				e.printStackTrace();
				recordButton.setEnabled(true);
				createPreviewSession();
			}
		}

		private void stopRecordingVideo() {
			// Elapsed time since recordStartTime decides the branch: 2500 ms takes the short-clip
			// path, 3500 ms is kept. The kept path reads outputPath before stopRecording nulls it.
			final long videoLength = SystemClock.elapsedRealtime() - recordStartTime;

			// minimal length, activate camera for recording again
			if (videoLength <= 3000L) {
				closeCaptureSession();
				closeCamera();
				stopRecording();
				// closeCamera has already handed back the permit, so openCamera can take it at
				// once.
				openCamera(viewWidth, viewHeight);
				getActivity().invalidateOptionsMenu();
				chronometer.setVisibility(View.INVISIBLE);
				AppUtils.showShortToast(getActivity(), R.string.show_too_short);
				return;
			}

			// stop recording and show the preview for saving the video
			final File recordedVideo = new File(outputPath);
			closeCaptureSession();
			closeCamera();
			stopRecording();
			((VideoRecorderActivity) getActivity()).showVideoPreview(recordedVideo);
		}

	}

	// -------------------------------------------------------------------------

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// use the Camera2 API when requested
		useCamera = getIntent().hasExtra("camera") && getIntent().getBooleanExtra("camera", false);

		permissionHelper = new PermissionHelper(this);

		// On recreation the fragment manager restores the current fragment, so permissions are not
		// requested again.
		if (savedInstanceState != null) {
			return;
		}

		requestRecordPermissions();
	}

	@Override
	public void onRequestPermissionsResult(final int requestCode, @NonNull final String[] permissions, @NonNull final int[] grantResults) {
		if (!permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults, false)) {
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	// private

	void replaceWithRecorderFragment() {
		// Replaces whatever occupies the content view, including a VideoPlayerFragment after a
		// discard, with a new recorder, so each call starts from fresh recorder state.
		final FragmentManager manager = getSupportFragmentManager();
		final FragmentTransaction transaction = manager.beginTransaction();
		final Fragment fragment = useCamera ? new CameraFragment() : new LegacyCameraFragment();
		final int fragmentParent = android.R.id.content;
		final String fragmentId = "record_fragment";
		transaction.replace(fragmentParent, fragment, fragmentId);
		transaction.commit();
	}

	/**
	 * If either permission is missing, requests run as a chain that starts with camera (code 105).
	 * Its grant requests audio (code 106) with the same callback, and the audio grant posts
	 * UiActionRunnable after 300 ms. Any denial finishes the activity. With both already granted,
	 * the recorder fragment is placed at once.
	 */
	private void requestRecordPermissions() {

		// request record permissions, if needed
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED
				|| ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
			final PermissionHelper.PermissionCallback callback = new PermissionHelper.PermissionCallback() {
				@Override
				public void onResult(int requestCode, int grantResult) {
					if (grantResult == PackageManager.PERMISSION_GRANTED) {

						// camera granted, ask for audio next
						if (requestCode == 105) {
							permissionHelper.requestPermission(Manifest.permission.RECORD_AUDIO, 106, this);
						} else if (requestCode == 106) {

							// audio granted, continue after a short delay
							new Handler().postDelayed(new UiActionRunnable(VideoRecorderActivity.this, 1), 300L);
						}
					} else {

						// close without the permissions
						VideoRecorderActivity.this.finish();
					}
				}

				@Override
				public String getRationaleMessage(int requestCode) {
					// Codes other than 105 and 106 yield an empty message, here and in
					// getDeniedMessage.
					String message = "";
					switch (requestCode) {
						case 105:
							message = getString(R.string.permission_camera_explain);
							break;
						case 106:
							message = getString(R.string.permission_record_audio_explain);
							break;
					}
					return message;
				}

				@Override
				public String getDeniedMessage(int requestCode) {
					String message = "";
					switch (requestCode) {
						case 105:
							message = getString(R.string.permission_camera_set_in_settings);
							break;
						case 106:
							message = getString(R.string.permission_record_audio_explain);
							break;
					}
					return message;
				}

			};
			permissionHelper.requestPermission(Manifest.permission.CAMERA, 105, callback);
		} else {
			replaceWithRecorderFragment();
		}
	}

	/**
	 * Called from VideoPlayerFragment after a discard: with permissions still granted it goes
	 * straight to replaceWithRecorderFragment, otherwise the request chain restarts.
	 */
	public void retryPermissions() {
		requestRecordPermissions();
	}

	// -------------------------------------------------------------------------

	public void showVideoPreview(File recordedFile) {
		// Only the absolute path is passed, under the "path" argument that
		// VideoPlayerFragment.onCreate reads back; the recorder fragment in the content view is
		// replaced.
		final FragmentManager manager = getSupportFragmentManager();
		final FragmentTransaction transaction = manager.beginTransaction();
		final String fragmentId = "videoplay";
		final int fragmentParent = android.R.id.content;
		final Fragment fragment = new VideoPlayerFragment();
		Bundle args = new Bundle();
		args.putString("path", recordedFile.getAbsolutePath());
		fragment.setArguments(args);
		transaction.replace(fragmentParent, fragment, fragmentId);
		transaction.commit();
	}

	// -------------------------------------------------------------------------

	/**
	 * Fragment used to record a video with the legacy Camera API.
	 */
	public static class LegacyCameraFragment extends Fragment implements SurfaceHolder.Callback {

		/**
		 * Display rotation captured when the camera opens; startRecording reuses it for the
		 * orientation hint.
		 */
		private int displayRotation;
		private File recordedFile;
		/**
		 * stopRecording clears recordedFile; lastRecordedFile keeps the clip stopped by onPause,
		 * so onResume can still show it.
		 */
		private File lastRecordedFile;
		private long recordStartTime;
		private int screenHeight;
		private Chronometer chronometer;
		private Button recordButton;
		private MediaRecorder mediaRecorder;
		private int cameraIndex = 0;
		private Camera camera = null;
		private AutoFitSurfaceView surfaceView;
		private Camera.Size videoSize;
		private boolean recording = false;

		private int sensorOrientation;

		private int screenWidth;

		private boolean recordingSaved = false;
		/**
		 * True between surfaceCreated and surfaceDestroyed; onResume opens the camera only then,
		 * and surfaceCreated opens it otherwise.
		 */
		private boolean surfaceReady = false;

		@Nullable
		@Override
		public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
			return inflater.inflate(R.layout.fragment_video_recorder_old, container, false);
		}

		@Override
		public void onActivityCreated(@Nullable Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);
			final DisplayMetrics display = getResources().getDisplayMetrics();
			// Screen size drives the preview-size choice in openCamera.
			screenHeight = display.heightPixels;
			screenWidth = display.widthPixels;
			surfaceView = (AutoFitSurfaceView) getView().findViewById(R.id.surface_view);
			surfaceView.getHolder().addCallback(this);
			chronometer = (Chronometer) getView().findViewById(R.id.chronometer);
			recordButton = (Button) getView().findViewById(android.R.id.button1);
			recordButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View arg0) {

					// start or stop recording
					if (recording) {

						// ensure correct saving
						final File recordedVideo = recordedFile;
						// The file was captured above because stopRecording sets recordedFile to
						// null. A clip over 3000 ms releases the camera and goes to the preview; a
						// shorter one keeps the camera open and only resets the UI.
						final long videoLength = SystemClock.elapsedRealtime() - recordStartTime;
						stopRecording();
						final boolean sufficientLength = videoLength > 3000L;
						if (sufficientLength) {
							releaseCamera();
							recordButton.setText(R.string.show_create);
							((VideoRecorderActivity) getActivity()).showVideoPreview(recordedVideo);
						} else {
							chronometer.setVisibility(View.INVISIBLE);
							recordButton.setText(R.string.show_create);
							getActivity().invalidateOptionsMenu();
							AppUtils.showShortToast(getActivity(), R.string.show_too_short);
						}
					} else {
						startRecording();
						// The label reflects whether recording actually began: a failed prepare or
						// start leaves recording false.
						recordButton.setText(recording ? R.string.completed : R.string.show_create);
					}
				}
			});
			recordButton.setText(R.string.show_create);
			chronometer.setVisibility(View.INVISIBLE);
			getActivity().invalidateOptionsMenu();
			final View switchCameraButton = getView().findViewById(android.R.id.button2);
			switchCameraButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View arg0) {
					switchCamera();
				}
			});
			// The switch-camera button stays hidden; switching happens through the options menu
			// item.
			switchCameraButton.setVisibility(View.GONE);
		}

		@Override
		public void onCreate(@Nullable Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);

			// select front camera
			final Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
			// Index 0 is kept when no front camera exists, including when there are no cameras at
			// all.
			int defaultCameraIndex = 0;
			for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
				Camera.getCameraInfo(i, cameraInfo);
				if (Camera.CameraInfo.CAMERA_FACING_FRONT == cameraInfo.facing) {
					defaultCameraIndex = i;
					break;
				}
			}
			cameraIndex = defaultCameraIndex;
			setHasOptionsMenu(true);
		}

		@Override
		public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
			super.onCreateOptionsMenu(menu, menuInflater);

			// don't show camera button while recording
			if (!recording && Camera.getNumberOfCameras() > 1) {
				// Item id 0 maps to switchCamera in onOptionsItemSelected.
				MenuItem menuItem = menu.add(0, 0, 0, R.string.switch_camera);
				menuItem.setIcon(R.drawable.icon_camera);
				menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
			}
		}

		@Override
		public boolean onOptionsItemSelected(MenuItem menuItem) {
			if (menuItem.getItemId() == 0) {
				switchCamera();
				return true;
			}
			return super.onOptionsItemSelected(menuItem);
		}

		@Override
		public void onResume() {
			super.onResume();

			// show view with recorded video
			if (!recording) {
				if (recordingSaved) {
					((VideoRecorderActivity) getActivity()).showVideoPreview(lastRecordedFile);
					return;
				}

				// start camera
				chronometer.setVisibility(View.INVISIBLE);
				recordButton.setText(R.string.show_create);
				getActivity().invalidateOptionsMenu();
				if (surfaceReady) {
					openCamera();
				}
			}
		}

		@Override
		public void onPause() {
			// An open camera is released on every pause. A running clip is stopped first and kept
			// only when longer than 3000 ms, so 4000 ms sets recordingSaved.
			if (recording) {
				lastRecordedFile = recordedFile;
				final long videoLength = SystemClock.elapsedRealtime() - recordStartTime;
				stopRecording();
				releaseCamera();
				final boolean sufficientLength = videoLength > 3000L;
				recordingSaved = sufficientLength;
			} else if (camera != null) {
				releaseCamera();
			}
			super.onPause();
		}

		@Override
		public void surfaceChanged(SurfaceHolder surfaceHolder, int arg1, int arg2, int arg3) {
		}

		@Override
		public void surfaceCreated(SurfaceHolder surfaceHolder) {
			surfaceReady = true;
			// A pending saved clip is shown by onResume, so the camera is not opened for it.
			if (!recordingSaved) {
				openCamera();
			}
		}

		@Override
		public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
			surfaceReady = false;
		}

		// private

		private void startRecording() {
			// Drives MediaRecorder straight from the legacy camera. The camera is unlocked for the
			// recorder, then orientation, sources, format, encoders, size, rate, preview and
			// output are applied in MediaRecorder's required order before prepare and start.
			if (camera == null) {
				openCamera();
			}
			if (mediaRecorder == null) {
				mediaRecorder = new MediaRecorder();
			} else {
				mediaRecorder.reset();
			}
			// unlock must precede setCamera; stopRecording locks the camera back.
			camera.unlock();
			mediaRecorder.setCamera(camera);
			// Uses the rotation and sensor angle saved by the last openCamera.
			mediaRecorder.setOrientationHint(CameraUtils.getOrientationHint(displayRotation, sensorOrientation));
			mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
			mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
			mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
			mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
			mediaRecorder.setVideoSize(videoSize.width, videoSize.height);
			int bitRate = 3145728;
			mediaRecorder.setVideoEncodingBitRate(bitRate);
			mediaRecorder.setPreviewDisplay(surfaceView.getHolder().getSurface());
			final Context context = getActivity();
			final File[] externalFilesDirs = ContextCompat.getExternalFilesDirs(context, null);
			// Same fixed file name as the Camera2 path, so a new recording overwrites the last
			// one.
			if (externalFilesDirs.length > 0) {
				recordedFile = new File(externalFilesDirs[0], "pp.mp4");
			} else {
				recordedFile = new File(context.getFilesDir(), "pp.mp4");
			}
			mediaRecorder.setOutputFile(recordedFile.getAbsolutePath());
			// Recording stops itself after 10000 ms through infoListener.
			mediaRecorder.setMaxDuration(10000);
			mediaRecorder.setOnInfoListener(infoListener);
			if (mediaRecorder != null) {
				try {
					mediaRecorder.prepare();
					mediaRecorder.start();
					// The start time is taken after start, so the 3000 ms threshold measures real
					// recording time.
					recordStartTime = SystemClock.elapsedRealtime();
					chronometer.setVisibility(View.VISIBLE);
					chronometer.setBase(SystemClock.elapsedRealtime());
					chronometer.start();
					recording = true;
					getActivity().invalidateOptionsMenu();
				} catch (final Exception e) {
					// A failed prepare or start is undone by stopRecording, which also relocks the
					// camera.
					e.printStackTrace();
					stopRecording();
				}
			}
		}

		private final MediaRecorder.OnInfoListener infoListener = new MediaRecorder.OnInfoListener() {

			@Override
			public void onInfo(MediaRecorder mr, int what, int extra) {
				switch (what) {
					case MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED:

						// save file as normal
						final File file = recordedFile;
						stopRecording();
						releaseCamera();

						// ask whether to use the video
						((VideoRecorderActivity) getActivity()).showVideoPreview(file);
						break;
				}
			}

		};

		private void switchCamera() {
			// Cycles through camera indices, so with two cameras index 1 becomes 0. A running
			// recording is stopped without previewing it.
			cameraIndex = (cameraIndex + 1) % Camera.getNumberOfCameras();
			if (recording) {
				stopRecording();
			}
			releaseCamera();
			openCamera();
		}

		private void releaseCamera() {
			if (camera != null) {
				// The preview stops before release; nulling the field lets openCamera open a
				// camera again.
				camera.stopPreview();
				camera.release();
				camera = null;
			}
		}

		private void openCamera() {
			// Returns when a camera is already open. Otherwise it opens the camera at cameraIndex,
			// stores rotation and sensor angle, sets the display orientation, chooses a video size
			// and a matching preview size, shapes the surface view and starts the preview on its
			// holder.
			if (camera != null) {
				return;
			}
			camera = Camera.open(cameraIndex);
			WindowManager windowManager = getActivity().getWindowManager();
			displayRotation = windowManager.getDefaultDisplay().getRotation();

			// ensure correct direction for the selected camera
			final Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
			Camera.getCameraInfo(cameraIndex, cameraInfo);
			this.sensorOrientation = cameraInfo.orientation;
			if (cameraInfo.canDisableShutterSound) {
				camera.enableShutterSound(false);
			}
			int degrees;
			switch (displayRotation) {
				case Surface.ROTATION_90:
					degrees = 90;
					break;
				case Surface.ROTATION_180:
					degrees = 180;
					break;
				case Surface.ROTATION_270:
					degrees = 270;
					break;
				default:
					degrees = 0;
					break;
			}
			// Front cameras are mirrored, so their angle is negated: a front sensor at 270 with
			// rotation 0 gives (360 - 270) % 360 = 90, and a back sensor at 90 with rotation 90
			// gives (90 - 90 + 360) % 360 = 0.
			camera.setDisplayOrientation(
					cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT
							? (360 - (cameraInfo.orientation + degrees) % 360) % 360
							: (cameraInfo.orientation - degrees + 360) % 360);

			// correct the selected output resolution
			Camera.Parameters cameraParameters = camera.getParameters();
			// A vertical sensor keeps landscape-shaped 4:3 sizes (height = width * 3/4), others
			// keep portrait-shaped ones (height = width * 4/3). Widths of 1080 or more are
			// skipped, so 1280x960 is excluded and 640x480 scores 0.
			final boolean isPortrait = sensorOrientation == 90 || sensorOrientation == 270;
			Camera.Size preferredSize = null;

			// prefer a 4:3 size near 640x480
			int areaDiff = Integer.MAX_VALUE;
			for (Camera.Size size : cameraParameters.getSupportedVideoSizes()) {
				if (isPortrait) {
					if (size.height != (size.width * 480) / 640) continue;
					if (size.width >= 1080) continue;
					final int area = size.width * size.height;
					final int diff = Math.abs(area - (640 * 480));
					if (diff < areaDiff) {
						areaDiff = diff;
						preferredSize = size;
					}
				} else {
					if (size.height != (size.width * 640) / 480) continue;
					if (size.width >= 1080) continue;
					final int area = size.width * size.height;
					final int diff = Math.abs(area - (640 * 480));
					if (diff < areaDiff) {
						areaDiff = diff;
						preferredSize = size;
					}
				}
			}
			if (preferredSize == null) {
				// The fallback drops both the ratio and the width limit and takes the area closest
				// to 640x480.
				areaDiff = Integer.MAX_VALUE;
				for (Camera.Size size : cameraParameters.getSupportedVideoSizes()) {
					final int area = size.width * size.height;
					final int diff = Math.abs(area - (640 * 480));
					if (diff < areaDiff) {
						areaDiff = diff;
						preferredSize = size;
					}
				}
			}
			videoSize = preferredSize;
			Camera.Size preferredSurfaceSize = null;
			// A 1080x1920 screen has area 2073600; with a 640x480 video, 1440x1080 (gap 518400)
			// beats 1280x960 (gap 844800).
			final int totalSurfaceSize = screenWidth * screenHeight;
			areaDiff = Integer.MAX_VALUE;
			int videoWidth = videoSize.width;
			int videoHeight = videoSize.height;

			// preview with the video's aspect ratio and the area closest to the screen
			for (Camera.Size size : cameraParameters.getSupportedPreviewSizes()) {
				if (size.height != (size.width * videoHeight) / videoWidth) continue;
				final int area = totalSurfaceSize - size.width * size.height;
				if (Math.abs(area) < areaDiff) {
					areaDiff = Math.abs(area);
					preferredSurfaceSize = size;
				}
			}
			// The view's ratio follows what is displayed: an upright display with a sideways
			// sensor, or a rotated display with an upright sensor, swaps width and height.
			switch (displayRotation) {
				case Surface.ROTATION_0:
				case Surface.ROTATION_180:
					if (sensorOrientation == 90 || sensorOrientation == 270) {
						surfaceView.setAspectRatio(preferredSurfaceSize.height, preferredSurfaceSize.width);
					} else {
						surfaceView.setAspectRatio(preferredSurfaceSize.width, preferredSurfaceSize.height);
					}
					break;
				case Surface.ROTATION_90:
				case Surface.ROTATION_270:
					if (sensorOrientation == 0 || sensorOrientation == 180) {
						surfaceView.setAspectRatio(preferredSurfaceSize.height, preferredSurfaceSize.width);
					} else {
						surfaceView.setAspectRatio(preferredSurfaceSize.width, preferredSurfaceSize.height);
					}
					break;
				default:
					surfaceView.setAspectRatio(preferredSurfaceSize.width, preferredSurfaceSize.height);
					break;
			}
			// The preview size is applied before setPreviewDisplay and startPreview.
			cameraParameters.setPreviewSize(preferredSurfaceSize.width, preferredSurfaceSize.height);
			camera.setParameters(cameraParameters);

			// start the preview
			try {
				camera.setPreviewDisplay(surfaceView.getHolder());
				camera.startPreview();
			} catch (IOException e) {
				// A holder error is logged and leaves the camera open without a preview.
				e.printStackTrace();
			}
		}

		private void stopRecording() {
			// stop may throw when almost nothing was recorded; the error is logged and the
			// recorder is still released. Relocking gives the camera back to this fragment after
			// the recorder used it. recordedFile is cleared, so callers copy it first.
			try {
				if (mediaRecorder != null) {
					try {
						mediaRecorder.stop();
					} catch (Exception e) {
						e.printStackTrace();
					}
					mediaRecorder.release();
					mediaRecorder = null;
					if (camera != null) {
						camera.lock();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			recordedFile = null;
			recording = false;
			chronometer.stop();
		}

	}

	/**
	 * Fragment for displaying a recorded video in a loop.
	 */
	public static class VideoPlayerFragment extends Fragment {

		private File videoFile;
		private VideoView videoView;

		@Nullable
		@Override
		public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
			return inflater.inflate(R.layout.fragment_video_player, container, false);
		}

		@Override
		public void onActivityCreated(@Nullable Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);
			videoView = (VideoView) getView().findViewById(R.id.videoview);
			// Playback itself starts in onResume, which runs after this; LoopingPreparedListener
			// makes it repeat.
			final Uri uri = Uri.fromFile(videoFile);
			videoView.setVideoURI(uri);
			videoView.setOnPreparedListener(new LoopingPreparedListener());
		}

		@Override
		public void onCreate(@Nullable Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// Reads the path that showVideoPreview stored; the fragment relies on that argument
			// being present.
			String path = getArguments().getString("path");
			videoFile = new File(path);
			setHasOptionsMenu(true);
		}

		@Override
		public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
			super.onCreateOptionsMenu(menu, menuInflater);
			// Item 0 (cancel) discards and item 1 (ok) keeps the video; onOptionsItemSelected
			// matches these ids.
			final MenuItem discard = menu.add(0, 0, 0, android.R.string.cancel);
			discard.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
			final MenuItem save = menu.add(0, 1, 0, android.R.string.ok);
			save.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		}

		@Override
		public boolean onOptionsItemSelected(MenuItem menuItem) {

			// discard video and record again
			if (menuItem.getItemId() == 0) {
				// Playback stops before the file is deleted; retryPermissions then swaps a fresh
				// recorder fragment back in when permissions still hold.
				videoView.stopPlayback();
				videoFile.delete();
				((VideoRecorderActivity) getActivity()).retryPermissions();
				return true;
			}

			// save video, return result to the caller
			else if (menuItem.getItemId() == 1) {
				((VideoRecorderActivity) getActivity()).returnRecordedFile(videoFile);
				return true;
			}
			return super.onOptionsItemSelected(menuItem);
		}

		@Override
		public void onPause() {
			if (videoView != null) {
				// Playback pauses while hidden and starts again in onResume.
				videoView.pause();
			}
			super.onPause();
		}

		@Override
		public void onResume() {
			super.onResume();
			if (videoView != null) {
				videoView.start();
			}
		}

	}

	// activity result
	private void returnRecordedFile(File recordedFile) {
		// The result carries the file as a file Uri in the data and as an absolute path under
		// EXTRA_REFERRER, and then the activity closes.
		final Activity context = this;
		Intent intent = new Intent();
		intent.setData(Uri.fromFile(recordedFile));
		intent.putExtra(Intent.EXTRA_REFERRER, recordedFile.getAbsolutePath());
		context.setResult(Activity.RESULT_OK, intent);
		context.finish();
	}

}
