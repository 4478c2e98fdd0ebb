/*
 * Holds one process-wide FloatingIconView and moves it between activities' content frames. Callers
 * set layout and icon, and then show builds the view once. attachTo re-parents the view into an
 * activity and detach removes it, while containerRef tracks the frame that should hold it,
 * including one noted before the view exists.
 */
package floatingwindow;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import io.agora.chatroom.R;

import java.lang.ref.WeakReference;

public final class FloatingWindowManager {
	/**
	 * Volatile so the double-checked lock in getInstance never hands out a half-built object.
	 */
	private static volatile FloatingWindowManager instance;

	private FloatingIconView floatingView;
	private final Context appContext;
	private WeakReference<FrameLayout> containerRef;
	private FrameLayout.LayoutParams layoutParams;
	private int iconRes;
	private int layoutRes;

	private FloatingWindowManager(Context context) {
		layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.gravity = Gravity.START | Gravity.BOTTOM;
		// Left margin 13 and bottom margin 500, in pixels, from the bottom-start corner.
		layoutParams.setMargins(13, layoutParams.topMargin, layoutParams.rightMargin, 500);
		// Application context, so the view, reused across activities, holds none of them.
		appContext = context.getApplicationContext();
	}

	/**
	 * Only the first caller's context is used.
	 */
	public static FloatingWindowManager getInstance(Context context) {
		if (instance == null) {
			synchronized (FloatingWindowManager.class) {
				if (instance == null) {
					instance = new FloatingWindowManager(context);
				}
			}
		}
		return instance;
	}

	private static FrameLayout findContainer(Activity activity) {
		if (null == activity) {
			return null;
		}
		FrameLayout container = null;
		try {
			container = activity.getWindow().getDecorView().findViewById(android.R.id.content);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return container;
	}

	// Make a floating view and show it on the target activity.
	public final void show() {
		synchronized (this) {
			if (null == floatingView) {
				floatingView = new FloatingIconView(appContext, layoutRes);
				floatingView.setLayoutParams(layoutParams);

				FloatingIconView view = floatingView;
				view.setIcon(iconRes);
				FrameLayout container = null;
				if (containerRef != null) {
					container = containerRef.get();
				}
				// Adds the view at once when attachTo already noted a live container; otherwise
				// attachTo adds it later.
				if (container != null) {
					(containerRef != null ? containerRef.get() : null).addView(view);
				}
			}
		}
	}

	public final void attachTo(Activity activity) {
		FrameLayout container = findContainer(activity);
		System.out.println("container null:" + (container == null));
		if (null != container && null != floatingView) {
			if (floatingView.getParent() == container) {
				return;
			}
			// A view may have only one parent, so it leaves the old frame before joining the new
			// one.
			if (null != floatingView.getParent()) {
				((ViewGroup) floatingView.getParent()).removeView(floatingView);
			}
			containerRef = new WeakReference<>(container);
			container.addView(floatingView);
		} else {
			// The container is noted even while no view exists, so show can add the view to it
			// later.
			containerRef = new WeakReference<>(container);
		}
	}

	public final void setDefaultLayout() {
		layoutRes = R.layout.layout_floating_window;
	}

	public final void detach(Activity activity) {
		FrameLayout container = findContainer(activity);
		if (null != floatingView && null != container && floatingView.isAttachedToWindow()) {
			container.removeView(floatingView);
		}
		// Cleared only when it is this activity's frame, so detaching another activity keeps the
		// current one.
		if ((containerRef != null ? containerRef.get() : null) == container) {
			containerRef = null;
		}
	}

	public final FloatingIconView getFloatingView() {
		return floatingView;
	}

	public final void setDefaultIcon() {
		iconRes = R.drawable.ch_chatroom_avatar_default_small_transparent;
	}
}
