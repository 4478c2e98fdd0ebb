/*
 * Full-screen image viewer that decodes the picture file named by the intent's data string, scaled
 * down toward the screen width, and shows it with pinch, double-tap, drag and zoom-button zooming.
 * If the file is absent, it first has the file fetched, by user id through CacheWriteTask or by
 * name through TrackingInstant, and decodes once the callback fires. Decoding runs on
 * SessionManager.executor and posts the bitmap to BitmapHandler, which swaps it into the view on
 * the handler's thread. onStop clears the view and flags a reload for the next onStart, and
 * dispatchTouchEvent swallows touches while stopped.
 */
package com.velbetro.sayhi.profile;

import app.chat.CacheWriteTask;
import app.chat.CdnConfig;
import app.dispatch.DispatchRunnable;
import app.util.AnimHelper;
import app.util.AppUtils;
import app.util.PermissionHelper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ZoomButtonsController;

import com.velbetro.sayhi.FriendManager;
import com.velbetro.sayhi.SessionManager;

import common.customview.ImageViewTouchBase;
import common.customview.RotateBitmap;

import call.UpdateCallback;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.ref.WeakReference;

import live.aha.ui.R;
import live.aha.ui.TrackingInstant;

public class ImageViewActivity2 extends Activity {
	private GestureDetector gestureDetector;
	private ScaleGestureDetector scaleDetector;
	/**
	 * The bitmap now shown; BitmapHandler recycles the previous one before replacing it, and
	 * onDestroy recycles the last one.
	 */
	private RotateBitmap bitmap;
	/**
	 * Starts true, so touches that arrive before onStart are swallowed; onStart clears it and
	 * onStop sets it again.
	 */
	private boolean stopped = true;
	private ImageViewTouchBase imageView;
	private View contentView;
	private View loadingView;
	private ZoomButtonsController zoomController;

	/**
	 * Display width in pixels, read in onCreate; loadBitmap compares both image width and height
	 * against it.
	 */
	private int screenWidth;
	/**
	 * Set by onStop after imageView.clear() empties the view, so that onStart decodes the picture
	 * again.
	 */
	private boolean reloadOnStart = false;

	/**
	 * Created in onCreate and shared with the save and share listeners; permission and settings
	 * results are offered to it first.
	 */
	private PermissionHelper actionHandler=null;
	
	/**
	 * Posted with a 2000 ms delay; every repost removes the pending copy first, so the delay
	 * restarts instead of stacking.
	 */
	private final DispatchRunnable hideRunnable=new DispatchRunnable(this, 9);

	/**
	 * Created with the activity, so it belongs to the thread that builds the activity; the
	 * background decode sends its result here.
	 */
	private BitmapHandler handler=new BitmapHandler(this);

	/**
	 * Any exception from hiding the controls is printed and not rethrown.
	 */
	public static void hideZoomControls(ImageViewActivity2 activity) {
		try {
			activity.zoomController.setVisible(false);
		} catch (Exception e) {
			e.getMessage();
			e.printStackTrace();
		}
	}

	/**
	 * These static getters and setters let other classes reach the activity's private fields.
	 */
	static GestureDetector getGestureDetector(ImageViewActivity2 activity) {
		return activity.gestureDetector;
	}

	static BitmapHandler getHandler(ImageViewActivity2 activity) {
		return activity.handler;
	}

	static View getContentView(ImageViewActivity2 activity) {
		return activity.contentView;
	}

	static ImageViewTouchBase getImageView(ImageViewActivity2 activity) {
		return activity.imageView;
	}

	static View getLoadingView(ImageViewActivity2 activity) {
		return activity.loadingView;
	}

	static RotateBitmap getBitmap(ImageViewActivity2 activity) {
		return activity.bitmap;
	}

	static ScaleGestureDetector getScaleDetector(ImageViewActivity2 activity) {
		return activity.scaleDetector;
	}

	static int getScreenWidth(ImageViewActivity2 activity) {
		return activity.screenWidth;
	}

	static ZoomButtonsController getZoomController(ImageViewActivity2 activity) {
		return activity.zoomController;
	}

	static void setBitmap(ImageViewActivity2 activity, RotateBitmap bitmap) {
		activity.bitmap = bitmap;
	}

	static void setScaleDetector(ImageViewActivity2 activity, ScaleGestureDetector detector) {
		activity.scaleDetector = detector;
	}

	// Restarts the delay after which the zoom controls are hidden
	static void scheduleHideZoom(ImageViewActivity2 activity) {
		Handler localhandler = activity.handler;
		DispatchRunnable hide = activity.hideRunnable;
		localhandler.removeCallbacks(hide);
		localhandler.postDelayed(hide, 2000L);
	}

	static void reloadBitmap(ImageViewActivity2 activity) {
		activity.loadBitmap();
	}

	/**
	 * Button enablement is refreshed before showing, so the buttons match the current scale.
	 */
	static void showZoomControls(ImageViewActivity2 activity) {
		activity.updateZoomButtons();
		activity.zoomController.setVisible(true);
	}

	static void refreshZoomButtons(ImageViewActivity2 activity) {
		activity.updateZoomButtons();
	}

	/**
	 * The file path is read on the calling thread before the task starts; the result goes back
	 * through handler, not onPostExecute, which does nothing.
	 */
	private void loadBitmap() {
		String file=getIntent().getData().toString();
		new AsyncTask<Object, Object, Object>() {

			@Override
			protected void onPreExecute() {
				contentView.setVisibility(View.GONE);
				loadingView.setVisibility(View.VISIBLE);
			}

			@Override
			protected Object doInBackground(Object... params) {
				BufferedInputStream bis;
				try {
					// A missing file ends the task with nothing sent, so the loading view stays
					// up.
					bis = new BufferedInputStream(new FileInputStream(file));
				} catch (FileNotFoundException e2) {
					return null;
				}

				BitmapFactory.Options bmpOptions = new BitmapFactory.Options();
				// First pass reads only the image size, without allocating pixels.
				bmpOptions.inJustDecodeBounds = true;
				BitmapFactory.decodeStream(bis, null, bmpOptions);

				// The first stream is used up by the bounds pass, so a fresh one is opened below
				// for the real decode.
				try { bis.close(); } catch (IOException e) {}

				int outWidth = bmpOptions.outWidth;
				int outHeight = bmpOptions.outHeight;
				// Example: screen 1080, image 4000x3000 gives max(3, 2) = 3; 4000/3 = 1333 is not
				// below 1080, but 3000/3 = 1000 is, so the factor drops to 2 and decodes at
				// 2000x1500.
				int sampleSize =   Math.max(outWidth / screenWidth,
						outHeight / screenWidth);
				// Each check lowers the factor by one when the sampled side would fall below the
				// screen width, which keeps that side at least screen-sized where possible.
				if (sampleSize > 1) {
					if (sampleSize > 1 && outWidth > screenWidth) {
						if ((outWidth / sampleSize) < screenWidth) {
							sampleSize--;
						}
					}
					if (sampleSize > 1 && outHeight > screenWidth) {
						if ((outHeight / sampleSize) < screenWidth) {
							sampleSize--;
						}
					}
				}

				// An image smaller than the screen gives 0 here; clamping to 1 decodes at full
				// size.
				if (sampleSize<= 1) {sampleSize = 1;}

				bmpOptions.inSampleSize = sampleSize;

				try {
					bis = new BufferedInputStream(new FileInputStream(file));
				} catch (FileNotFoundException e1) {
					return null;
				}

				bmpOptions.inJustDecodeBounds = false;

				// May be null if decoding fails; BitmapHandler ignores a null bitmap.
				Bitmap bitmap1 = BitmapFactory.decodeStream(bis, null, bmpOptions);
				try {
					bis.close();
				} catch (IOException e) {}

				// View changes are left to the handler's thread because this method runs on the
				// executor.
				Message msg=Message.obtain();
				msg.what=200;
				msg.obj=bitmap1;
				handler.sendMessage(msg);

				return null;
			}

			protected void onProgressUpdate(Object... progress) {
			}

			@Override
			protected void onPostExecute(final Object result) {
			}

		}.executeOnExecutor(SessionManager.executor);



	}

	/**
	 * Zoom-in is allowed below mMaxZoom and zoom-out above 1, the same range ScaleListener
	 * enforces.
	 */
	private void updateZoomButtons() {
		float zoom = imageView.getScale();
		zoomController.setZoomInEnabled(zoom < imageView.mMaxZoom);
		zoomController.setZoomOutEnabled(zoom > 1);
	}

	/**
	 * Keeps its own cumulative scale, taken from the view's current scale when each pinch begins.
	 * A step that would leave the range 1 to mMaxZoom is refused.
	 */
	private static final class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener
	{
		private final ImageViewTouchBase imageView;
		float currentScale=1.0f;
		public ScaleListener(ImageViewTouchBase imageview) {
			imageView=imageview;
		}

		@Override
		public boolean onScaleBegin(ScaleGestureDetector detector) {
			currentScale = imageView.getScale();
			return true;
		}

		@Override
		public boolean onScale(ScaleGestureDetector detector) {
			// Example: at scale 2 with factor 1.1 the step asks for 2.2; if that passes mMaxZoom,
			// false is returned and the detector keeps accumulating until a step is accepted.
			float newScale = currentScale * detector.getScaleFactor();
			if ((newScale > imageView.mMaxZoom)||(newScale < 1)) return false;
			currentScale= newScale;
			imageView.zoomTo(currentScale);
			return true;
		}
	}
	private final class GestureListener extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onDoubleTap(MotionEvent e) {
			// Double tap toggles: any zoom returns to 1, otherwise zoom to 3x around the tap
			// point.
			if (imageView.getScale() > 1f) {
				imageView.zoomTo(1f);
			} else {
				imageView.zoomToPoint(3f, e.getX(), e.getY());
			}
			return true;
		}
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			// Flings are consumed without moving the image.
			return true;
		}
		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
				float distanceY) {
			ImageViewTouchBase localimageView = imageView;
			// Dragging pans only when zoomed in; at scale 1 scrolls are consumed with no effect.
			if (localimageView.getScale() > 1f) {
				localimageView.postTranslate(-distanceX, -distanceY);
				localimageView.center(true, true);
			}
			return true;
		}
		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			// Only a tap confirmed as not part of a double tap closes the viewer.
			AnimHelper.finishWithTransition(ImageViewActivity2.this, true);
			return true;
		}
		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			return true;
		}
	}
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// While stopped, every touch is consumed and never reaches the views.
		if (stopped) return true;
		// Any touch while the zoom controls show restarts the 2-second hide delay, as
		// scheduleHideZoom does.
		if (zoomController.isVisible()) {
			Handler localhandler=handler;
			localhandler.removeCallbacks(hideRunnable);
			localhandler.postDelayed(hideRunnable, 2000L);
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		PermissionHelper helper = actionHandler;
		if (helper != null) {
			// The default handling runs only when the helper does not claim this request code.
			if (helper.onSettingsResult(requestCode)) {
				return;
			}
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppUtils.setWindowDim(this, 0.75f);
		setContentView(R.layout.zimage_view);
		// Without a data string there is nothing to show, so the activity closes at once.
		if (getIntent().getData() == null) {
			finish();
			return;
		}
		// Both extras default to true, so delete and save stay visible unless the caller passes
		// false.
		if (!getIntent().getBooleanExtra("live.aha.dt6", true)) {
			findViewById(R.id.bt_delete).setVisibility(View.GONE);
		}
		if (!getIntent().getBooleanExtra("live.aha.dt10", true)) {
			findViewById(R.id.bt_save).setVisibility(View.GONE);
		}

		imageView=(ImageViewTouchBase)findViewById(android.R.id.icon);
		imageView.setRecycler(new BitmapRecycler());
		loadingView=findViewById(android.R.id.icon1);
		contentView=findViewById(android.R.id.primary);
		gestureDetector = new GestureDetector(this, new GestureListener());
		scaleDetector = new ScaleGestureDetector(this, new ScaleListener(imageView));


		contentView.setOnTouchListener(new ImageViewTouchListener(this, new ImageViewTapListener(this)));

		zoomController = new ZoomButtonsController(imageView);
		zoomController.setZoomSpeed(100L);

		// With auto-dismiss off, the controls stay visible until this activity itself hides them.
		zoomController.setAutoDismissed(false);
		zoomController.setOnZoomListener(
				new ZoomButtonsController.OnZoomListener() {

					public void onVisibilityChanged(boolean visible) {
						if (visible) {
							updateZoomButtons();
						}
					}

					// Each press zooms one step, keeps the controls shown and refreshes which
					// buttons are enabled.
					public void onZoom(boolean zoomIn) {
						if (zoomIn) {
							imageView.zoomIn();
						} else {
							imageView.zoomOut();
						}
						zoomController.setVisible(true);
						updateZoomButtons();
					}
				}
				);

		DisplayMetrics metrics=new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);

		screenWidth=metrics.widthPixels;

		PermissionHelper permHandler=new PermissionHelper(this);
		actionHandler=permHandler;
		//setup click listeners
		findViewById(R.id.bt_save).setOnClickListener(new SavePicClickListener(this, permHandler));
		findViewById(R.id.bt_delete).setOnClickListener(new DeletePicClickListener(this));

		findViewById(R.id.bt_share).setOnClickListener(new ProcessPicClickListener(this,permHandler));

		// The data string is used as a file path: an existing file is decoded at once; otherwise
		// it is fetched by user id or by name, and decoding waits for the callback.
		String picUrl = getIntent().getData().toString();
		if(new File(picUrl).exists()) {
			loadBitmap();
		}else if (getIntent().hasExtra("live.aha.dt2")) {
			final String userId = getIntent().getStringExtra("live.aha.dt2");
			final String pic9 = getIntent().getStringExtra("live.aha.dt3");
			FriendManager.getInstance();
			// The callback may arrive off the main thread, so loadBitmap is posted to the UI
			// thread, where its onPreExecute changes views; exceptions there are dropped.
			UpdateCallback callback = new UpdateCallback() {
						@Override
						public void onUpdate(int what, Object obj) {
							final Runnable r = new Runnable() {
								public void run() {
									try {
										loadBitmap();
									} catch (Exception e) {}
								}
							};
							runOnUiThread(r);
						}
					};
			if (userId != null) {
				try {
					// A fetch starts only for a non-empty id that is not in skipSet and only while
					// the network is connected; otherwise nothing is loaded.
					if (userId.length() != 0 && !SessionManager.skipSet.contains(userId)
							&& AppUtils.isNetworkConnected(this)) {
						SessionManager.executor.execute(new CacheWriteTask(userId, pic9, userId, callback));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} else if (getIntent().hasExtra("live.aha.dt3")) {
			String pic9=getIntent().getStringExtra("live.aha.dt3");
			// The picture is requested from CdnConfig.spUrl followed by its name.
			TrackingInstant.requestWithName(this,
					CdnConfig.spUrl + pic9, pic9,
					new UpdateCallback() {
						@Override
						public void onUpdate(int what, Object obj) {
							final Runnable r = new Runnable() {
								public void run() {
									try {
										loadBitmap();
									} catch (Exception e) {}
								}
							};
							runOnUiThread(r);
						}
					}
			);
		}
	}

	protected void onDestroy() {
		if (zoomController != null)
			zoomController.setVisible(false);
		// The last bitmap is recycled and cleared so its pixel memory is freed with the activity.
		if (bitmap != null) {
			bitmap.recycle();
			bitmap = null;
		}
		super.onDestroy();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		PermissionHelper helper = actionHandler;
		// The default handling runs only when there is no helper or it reports the result as
		// unhandled.
		if (helper == null || !helper.onRequestPermissionsResult(requestCode, permissions, grantResults, false)) {
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onStart() {
		super.onStart();
		stopped = false;
		if (reloadOnStart) {
			loadBitmap();
			reloadOnStart = false;
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		stopped = true;
		// Pending code-100 messages are dropped so their runnables do not run after the activity
		// stops.
		handler.removeMessages(100);
		try {
			zoomController.setVisible(false);
		} catch (Exception e) {
			e.getMessage();
			e.printStackTrace();
		}
		// Clearing the view releases the shown image; reloadOnStart makes onStart decode it again.
		imageView.clear();
		reloadOnStart = true;
	}

	static final class BitmapHandler extends Handler {
        // WeakReference stores the Activity to allow it to be garbage collected
        private final WeakReference<ImageViewActivity2> activityRef;

        public BitmapHandler(ImageViewActivity2 activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public final void handleMessage(Message msg) {
            ImageViewActivity2 activity = activityRef.get();

            // If the activity is already gone, do nothing.
            if (activity == null) {
                return;
            }

            // Code 200 carries the bitmap decoded by loadBitmap.
            switch (msg.what) {
                case 200: // decoded bitmap
                    Bitmap bitmap = (Bitmap) msg.obj;
                    if (bitmap == null) {
                        return;
                    }

                    // The old bitmap is recycled before the new one replaces it, so only one is
                    // held at a time.
                    if (activity.bitmap != null) {
                        activity.bitmap.recycle();
                        activity.bitmap = null;
                    }

                    activity.bitmap = new RotateBitmap(bitmap, 0);
                    activity.imageView.setImageRotateBitmapResetBase(activity.bitmap, true);
                    // Re-initialize ScaleGestureDetector with the new view reference
                    activity.scaleDetector = new ScaleGestureDetector(activity,
                            new ScaleListener(activity.imageView));

                    // The loading view is swapped for the content only after a bitmap is set.
                    activity.loadingView.setVisibility(View.GONE);
                    activity.contentView.setVisibility(View.VISIBLE);

                    activity.updateZoomButtons();
                    break;

                // Code 100 runs the Runnable carried in msg.obj; onStop removes any still pending.
                case 100:
                    // msg.obj holds a Runnable
                    ((Runnable) msg.obj).run();
                    break;
            }
        }
    }
}
