/*
 * Keeps a floating chat room icon on whichever activity is on top while a room session lasts. The
 * constructor wires the shared FloatingWindowManager view, and install registers the single static
 * instance for lifecycle events. Each resume outside the chat room attaches the view there,
 * remembers that activity and binds room info, and each pause detaches it. close and openRoom act
 * only through the remembered activity, so they do nothing while none is held.
 */
package floatingwindow;

import android.app.Activity;
import android.app.Application;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.chatroom2.ChatRoomDetail;
import app.pagelist.ActionClickListener;
import app.room.AvatarImageLoader;
import app.room.RoomNavigator;
import app.room.UserInfoCache;

import com.melrabex.chatroulette.request.BaseRequest;
import com.dorraro.voice.BaseChatRoomActivity;
import com.dorraro.voice.RoomController;

import io.agora.chatroom.R;

import java.lang.ref.WeakReference;

public final class FloatingWindowCallbacks implements Application.ActivityLifecycleCallbacks {
	/**
	 * Created once by install and reused by later installs, so the first Application passed is the
	 * one kept.
	 */
	private static FloatingWindowCallbacks instance;

	/**
	 * Weak so a finished activity can be collected; set on resume, cleared on pause, on close, or
	 * when the session key is empty.
	 */
	private WeakReference<Activity> activityRef;

	private final Application application;
	private final FloatingWindowManager floatingWindow;

	public FloatingWindowCallbacks(final Application application) {
		this.application = application;

		// Layout and icon must be set before show, which inflates and fills the view only on its
		// first call.
		floatingWindow = FloatingWindowManager.getInstance(application);
		floatingWindow.setDefaultLayout();
		floatingWindow.setDefaultIcon();
		floatingWindow.show();
		floatingWindow.getFloatingView().setOnClickListener(new IconClickListener(this));
		View mask = floatingWindow.getFloatingView().findViewById(android.R.id.mask);
		mask.setOnClickListener(new ActionClickListener(this, 1));

		// The layout must hold these views with AnimationDrawable images, or the casts throw.
		ImageView imageView = floatingWindow.getFloatingView().findViewById(R.id.iv_voice_playing_1);
		((AnimationDrawable) imageView.getDrawable()).start();

		ImageView imageView2 = floatingWindow.getFloatingView().findViewById(R.id.iv_voice_playing_2);
		((AnimationDrawable) imageView2.getDrawable()).start();
	}

	/**
	 * Resets, unregisters, detaches, then forgets the activity; unregistering stops later resumes
	 * from attaching the view again.
	 */
	public static void close(FloatingWindowCallbacks callbacks) {
		if (null != callbacks.activityRef) {
			Activity activity = callbacks.activityRef.get();
			if (null != activity) {
				RoomController.getInstance(activity, false).reset();
				callbacks.application.unregisterActivityLifecycleCallbacks(callbacks);
				callbacks.floatingWindow.detach(activity);
				callbacks.activityRef = null;
			}
		}
	}

	public static void openRoom(FloatingWindowCallbacks callbacks) {
		if (null != callbacks.activityRef) {
			Activity activity = callbacks.activityRef.get();
			if (null != activity) {
				((RoomNavigator) UserInfoCache.getHostCallback())
						.openRoom(activity, null, "", false, false);
			}
		}
	}

	/**
	 * A null value, such as LiveData with nothing set yet, leaves the view as it was; an empty
	 * name shows a blank title.
	 */
	public static void bindRoomInfo(FloatingWindowCallbacks callbacks, Activity activity,
	                         ChatRoomDetail info) {
		if (null != info) {
			FloatingWindowManager manager = callbacks.floatingWindow;

			ImageView logoView = manager.getFloatingView().findViewById(R.id.floating_icon);
			TextView titleView = manager.getFloatingView().findViewById(R.id.floating_title);

			titleView.setText(TextUtils.isEmpty(info.name) ? "" : info.name);

			AvatarImageLoader
					.loadAvatar(activity.getApplicationContext(), info.key, info.imageUrl,
							logoView);
		}
	}

	/**
	 * Unregistering first keeps the same instance from being registered twice when install runs
	 * again; failures are printed and swallowed.
	 */
	public static void install(Application application) {
		try {
			uninstall();
			if (instance == null) {
				instance = new FloatingWindowCallbacks(application);
			}
			application.registerActivityLifecycleCallbacks(instance);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The instance is kept, so a later install reuses it.
	 */
	public static void uninstall() {
		try {
			if (instance != null) {
				instance.application.unregisterActivityLifecycleCallbacks(instance);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public final void onActivityCreated(Activity activity, Bundle savedInstanceState) {
	}

	@Override
	public final void onActivityStarted(Activity activity) {
	}

	// While the chat room keeps going, the floating view is attached to each activity
	// that comes to the top. The chat room activity itself is skipped.
	@Override
	public final void onActivityResumed(Activity activity) {
		if (activity instanceof BaseChatRoomActivity) {
			return;
		}

		// An empty session key stops tracking: callbacks stay unregistered until install runs
		// again.
		if (TextUtils.isEmpty(RoomController.getInstance(activity, false).getSessionKey())) {
			application.unregisterActivityLifecycleCallbacks(this);
			activityRef = null;
		} else {
			floatingWindow.attachTo(activity);
			activityRef = new WeakReference<>(activity);
			RoomInfoObserver observer = new RoomInfoObserver(this, activity);
			// Observing with the activity as owner ties updates to its lifecycle; other activities
			// get only a one-time read of the current value.
			if (activity instanceof AppCompatActivity) {
				RoomController.getInstance(application, false).getRoomInfoLiveData()
						.observe((AppCompatActivity) activity, observer);
			} else {
				observer.onChanged((ChatRoomDetail)
						RoomController.getInstance(application, false).getRoomInfoLiveData().getValue());
			}
		}
	}

	@Override
	public final void onActivityPaused(Activity activity) {
		// With no session id, the mask's own click listener is run; otherwise the view leaves the
		// paused activity so the next resumed one can take it.
		if (TextUtils.isEmpty(BaseRequest.sSessionId)) {
			floatingWindow.getFloatingView().findViewById(android.R.id.mask).performClick();
		} else {
			floatingWindow.detach(activity);
			// Cleared only if it still points at the paused activity.
			if (activityRef != null && activityRef.get() == activity) {
				activityRef = null;
			}
		}
	}

	@Override
	public final void onActivityStopped(Activity activity) {
	}

	@Override
	public final void onActivitySaveInstanceState(Activity activity, Bundle outState) {
	}

	@Override
	public final void onActivityDestroyed(Activity activity) {
	}
}
