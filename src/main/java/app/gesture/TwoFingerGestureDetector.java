/*
 * Tracks how the average position of all touch points moves between events and reports each
 * accepted move to a ScaleListener. A down event goes to onGestureStart, which stores a copy as
 * lastEvent and primes the focus. The first move only sets inProgress. Later moves go to
 * onGestureUpdate, which calls updateFocus and, if the pressure held up, notifies the listener and
 * advances lastEvent. Up or cancel recycles the stored copies and ends the gesture, and listeners
 * read the result through getLastDelta.
 */
package app.gesture;

import android.content.Context;
import android.graphics.PointF;
import android.view.MotionEvent;

/**
 * 跟踪触点焦点的位移
 */
public final class TwoFingerGestureDetector extends BaseGestureDetector {
	private PointF currentFocus;
	private PointF previousFocus;
	/**
	 * Running sum of every delta; nothing here resets it, not even a new down.
	 */
	private PointF focusTranslation = new PointF();
	/**
	 * One static instance shared as the delta when pointer counts differ, so callers of
	 * getLastDelta must not modify what it returns.
	 */
	private static final PointF zeroPoint = new PointF();
	private PointF lastDelta = new PointF();
	private final TwoFingerGestureDetector.ScaleListener listener;

	public TwoFingerGestureDetector(Context context, TwoFingerGestureDetector.ScaleListener listener) {
		super(context);
		this.listener = listener;
	}

	public interface ScaleListener {
		void onScale(TwoFingerGestureDetector detector);
	}

	/**
	 * Mean of the x and y of every pointer; for example, pointers at (0,0) and (100,40) give
	 * (50,20).
	 */
	private static PointF averageFocus(MotionEvent event) {
		float totalX = 0.0F;
		float totalY = 0.0F;

		final int pointerCount = event.getPointerCount();
		for (int i = 0; i < pointerCount; ++i) {
			totalX += event.getX(i);
			totalY += event.getY(i);
		}

		return new PointF((float) pointerCount == 0 ? totalX / 0 : totalX / (float) pointerCount,
			(float) pointerCount == 0 ? totalY / 0 : totalY / (float) pointerCount);
	}

	public final PointF getLastDelta() {
		return this.lastDelta;
	}

	@Override
	protected final void onGestureUpdate(MotionEvent motionEvent, int action) {
		TwoFingerGestureDetector.ScaleListener listener = this.listener;

		switch (action) {
			// Up (1) or cancel (3): both stored copies are recycled and nulled, so the next down
			// starts clean and nothing is recycled twice.
			case 1:
			case 3:
				MotionEvent lastEvent = this.lastEvent;
				if (lastEvent != null) {
					lastEvent.recycle();
					this.lastEvent = null;
				}
				MotionEvent previousEvent = this.previousEvent;
				if (previousEvent != null) {
					previousEvent.recycle();
					this.previousEvent = null;
				}
				inProgress = false;
				break;
			case 2:
				MotionEvent curr = this.lastEvent;
				// A move with no stored baseline is ignored, because updateFocus reads lastEvent.
				if (curr == null) {
					return;
				}

				this.updateFocus(motionEvent);
				float currentPressure = this.currentPressure;
				float previousPressure = this.previousPressure;
				// 压力比超过阈值时才视为有效移动
				if (currentPressure / previousPressure > 0.67F) {
					// Example: a pressure of 0.5 now against 0.8 at the baseline gives 0.625, so
					// the listener is skipped and lastEvent stays. The next delta is then measured
					// from that older event, because only accepted moves advance the baseline.
					listener.onScale(this);
					curr.recycle();
					this.lastEvent = MotionEvent.obtain(motionEvent);
				}

			default:
				break;
		}
	}

	@Override
	protected final void onGestureStart(MotionEvent motionEvent, int action) {
		switch (action) {
			// Down (0) clears any leftover copies, keeps a copy of this event as the baseline and
			// primes the focus. The delta comes out zero because the event is compared with its
			// own copy.
			case 0:
				MotionEvent prev = this.lastEvent;
				if (prev != null) {
					prev.recycle();
					this.lastEvent = null;
				}
				prev = this.previousEvent;
				if (prev != null) {
					prev.recycle();
					this.previousEvent = null;
				}
				inProgress = false;
				prev = MotionEvent.obtain(motionEvent);
				this.lastEvent = prev;
				this.updateFocus(motionEvent);
				break;
			// The first move only marks the gesture as started; its position is handled from the
			// next event on.
			case 2:
				this.inProgress = true;

			default:
				break;
		}
	}

	/**
	 * Requires lastEvent to be set. Replaces previousEvent with a copy of this event and reads the
	 * pressure at the action index of both events. It then sets lastDelta to the focus shift from
	 * lastEvent, or to zero when the pointer count changed, so that adding or lifting a finger
	 * does not count as a jump.
	 */
	protected final void updateFocus(MotionEvent motionEvent) {
		MotionEvent previous = this.lastEvent;
		MotionEvent previousPrev = this.previousEvent;

		if (previousPrev != null) {
			previousPrev.recycle();
			this.previousEvent = null;
		}
		this.previousEvent = MotionEvent.obtain(motionEvent);
		motionEvent.getEventTime();
		previous.getEventTime();
		this.currentPressure = motionEvent.getPressure(motionEvent.getActionIndex());
		this.previousPressure = previous.getPressure(previous.getActionIndex());
		MotionEvent event = this.lastEvent;

		this.currentFocus = TwoFingerGestureDetector.averageFocus(motionEvent);
		this.previousFocus = TwoFingerGestureDetector.averageFocus(event);
		PointF pointF;
		if (event.getPointerCount() != motionEvent.getPointerCount()) {
			pointF = zeroPoint;
		} else {
			PointF previousFocus = this.previousFocus;
			PointF currentFocus = this.currentFocus;

			pointF = new PointF(currentFocus.x - previousFocus.x, currentFocus.y - previousFocus.y);
		}

		this.lastDelta = pointF;
		PointF focusTranslation = this.focusTranslation;

		focusTranslation.x += pointF.x;
		focusTranslation.y += pointF.y;
	}

	/**
	 * Listener whose onScale does nothing.
	 */
	public static class NoOpScaleListener implements ScaleListener {
		@Override
		public void onScale(TwoFingerGestureDetector detector) {
		}
	}
}
