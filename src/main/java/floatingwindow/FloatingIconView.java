/*
 * Makes a draggable icon holder. Each gesture's start is recorded on down, and the shared down
 * fields drive every later move. The intercept claims a gesture only after it passes the slop, so
 * children still get taps. Moves follow the raw finger offset with Y clamped to the parent, and
 * release or cancel animates X only.
 */
package floatingwindow;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ImageView;

import io.agora.chatroom.R;

/*
 * A floating view which holds an icon. It can be dragged inside its parent; on release it snaps
 * to the nearer side. A touch that does not move past the touch slop stays a click.
 */
public final class FloatingIconView extends FrameLayout {
	public FloatingIconView(Context applicationContext, int layoutId) {
		super(applicationContext, null);
		inflate(applicationContext, layoutId, this);
		mIcon = findViewById(R.id.floating_icon);
		touchSlop = ViewConfiguration.get(applicationContext).getScaledTouchSlop();
		setClickable(true);
	}

	private final ImageView mIcon;
	private final int touchSlop;
	/**
	 * Raw screen coordinates are used because they do not shift as the view itself moves under the
	 * finger.
	 */
	private float downRawX;
	private float downRawY;
	private float downX;
	private float downY;
	private boolean dragging;

	public final void setIcon(int drawableId) {
		mIcon.setImageResource(drawableId);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		// Children (the close mask) keep their clicks; a drag is taken over by this view.
		if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
			startTouch(event);
			return false;
		}
		// Once this returns true, the child gets a cancel and later events come to onTouchEvent,
		// which never saw the down, so it relies on the fields set here.
		return event.getActionMasked() == MotionEvent.ACTION_MOVE && movedPastSlop(event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				startTouch(event);
				break;
			case MotionEvent.ACTION_MOVE:
				if (dragging || movedPastSlop(event)) {
					dragging = true;
					// Example: down at raw x 100 with view x 20, then finger at raw x 150, gives x
					// 70.
					setX(downX + event.getRawX() - downRawX);
					setY(clampY(downY + event.getRawY() - downRawY));
				}
				break;
			case MotionEvent.ACTION_UP:
				if (dragging) {
					snapToEdge();
					dragging = false;
					// A drag never also fires a click.
					return true;
				}
				performClick();
				break;
			case MotionEvent.ACTION_CANCEL:
				if (dragging) {
					snapToEdge();
					dragging = false;
				}
				break;
			default:
				break;
		}
		return true;
	}

	@Override
	public boolean performClick() {
		return super.performClick();
	}

	private void startTouch(MotionEvent event) {
		downRawX = event.getRawX();
		downRawY = event.getRawY();
		downX = getX();
		downY = getY();
		dragging = false;
	}

	private boolean movedPastSlop(MotionEvent event) {
		return Math.abs(event.getRawX() - downRawX) > touchSlop || Math.abs(event.getRawY() - downRawY) > touchSlop;
	}

	private float clampY(float y) {
		View parent = (View) getParent();
		if (parent == null) {
			return y;
		}
		return Math.max(0, Math.min(y, parent.getHeight() - getHeight()));
	}

	private void snapToEdge() {
		View parent = (View) getParent();
		if (parent == null) {
			return;
		}
		float centre = getX() + getWidth() / 2f;
		// Example: parent 1080 wide, view 100 wide, x 400 gives centre 450, under 540, so it goes
		// to 0; x 600 goes to 980.
		float target = centre < parent.getWidth() / 2f ? 0 : parent.getWidth() - getWidth();
		animate().x(target).setDuration(200).start();
	}
}
