/*
 * Routes each touch event to one of two hooks by the inProgress flag: onGestureStart until a
 * subclass sets the flag, onGestureUpdate after that. Subclasses own the flag and the shared event
 * and pressure fields.
 */
package app.gesture;

import android.content.Context;
import android.view.MotionEvent;

/**
 * 基础手势框架
 */
public abstract class BaseGestureDetector {
	protected boolean inProgress;
	protected MotionEvent lastEvent;
	protected MotionEvent previousEvent;
	protected float currentPressure;
	protected float previousPressure;
	protected final Context context;

	public BaseGestureDetector(Context context) {
		this.context = context;
	}

	public final void dispatchTouch(MotionEvent motionEvent) {
		// Masking with 0xff keeps only the action code and drops the pointer index that
		// multi-touch events pack into the higher bits.
		int action = motionEvent.getAction() & 0xff;

		if (!this.inProgress) {
			onGestureStart(motionEvent, action);
		} else {
			onGestureUpdate(motionEvent, action);
		}
	}
	
	protected abstract void onGestureUpdate(MotionEvent event, int action);

	protected abstract void onGestureStart(MotionEvent event, int action);
}
