/*
 * Draws a horizontal track with count evenly spaced positions and a thumb at progress, and maps
 * between positions and pixels through left, length, xOf and positionAt. Touches are snapped to
 * the nearest position and go through moveTo, which stores the position, tells the listener only
 * on a real change and redraws. The setters only store and invalidate, clamping progress into 0 ..
 * count - 1, so a change made in code never reaches the listener. The press state decides whether
 * onDraw adds the halo and the value label.
 */
package hearsilent.discreteslider;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

/**
 * The app's own small slider with discrete positions and a value label, standing in for the
 * DiscreteSlider library (JitPack only, not served by Maven Central). It has only the members the
 * app calls, under the library's names: a horizontal track with tick marks, a thumb that snaps to
 * the nearest position, a label above the thumb while it is pressed, and a listener told when the
 * user moves the thumb to another position.
 */
public class DiscreteSlider extends View {

	/** Formats the label shown above the thumb for a position. */
	public static abstract class ValueLabelFormatter {
		public abstract String getLabel(int input);
	}

	/** Told when the user moves the thumb to another position (not when the code sets one). */
	public static class OnValueChangedListener {
		public void onValueChanged(int progress) {
		}
	}

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Rect bounds = new Rect();
	private final float density;

	private int trackColor = 0xff5123da;
	private int inactiveTrackColor = 0x3d5123da;
	private int thumbColor = 0xff5123da;
	private int thumbPressedColor = 0x1f5123da;
	private int tickMarkColor = 0xff9972ed;
	private int tickMarkInactiveColor = 0xff936ce2;
	private int valueLabelTextColor = Color.WHITE;
	private float valueLabelTextSize;

	/**
	 * The default of 11 gives positions 0 to 10. setCount, setProgress and positionAt keep
	 * progress inside 0 .. count - 1.
	 */
	private int count = 11;
	private int progress;
	/**
	 * Set on ACTION_DOWN and cleared on ACTION_UP or ACTION_CANCEL; onDraw shows the halo and the
	 * label only while it is set.
	 */
	private boolean pressed;
	private ValueLabelFormatter formatter = new ValueLabelFormatter() {
		@Override
		public String getLabel(int input) {
			return Integer.toString(input);
		}
	};
	private OnValueChangedListener listener;

	public DiscreteSlider(Context context) {
		this(context, null);
	}

	public DiscreteSlider(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public DiscreteSlider(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		density = context.getResources().getDisplayMetrics().density;
		valueLabelTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16,
				context.getResources().getDisplayMetrics());
	}

	public void setTrackColor(int color) {
		trackColor = color;
		invalidate();
	}

	public void setInactiveTrackColor(int color) {
		inactiveTrackColor = color;
		invalidate();
	}

	public void setThumbColor(int color) {
		thumbColor = color;
		invalidate();
	}

	public void setThumbPressedColor(int color) {
		thumbPressedColor = color;
		invalidate();
	}

	public void setTickMarkColor(int color) {
		tickMarkColor = color;
		invalidate();
	}

	public void setTickMarkInactiveColor(int color) {
		tickMarkInactiveColor = color;
		invalidate();
	}

	public void setValueLabelTextSize(float size) {
		if (size <= 0) {
			throw new IllegalArgumentException("Value label text size must be a positive number.");
		}
		valueLabelTextSize = size;
		invalidate();
	}

	/** At least 2 positions; the progress is kept inside the new range. */
	public void setCount(int count) {
		if (count < 2) {
			throw new IllegalArgumentException("Count must larger than 2.");
		}
		this.count = count;
		// Example: progress 9, then setCount(5), leaves progress 4. The listener is not told.
		progress = Math.min(progress, count - 1);
		invalidate();
	}

	public void setValueLabelFormatter(ValueLabelFormatter formatter) {
		this.formatter = formatter;
		invalidate();
	}

	public void setOnValueChangedListener(OnValueChangedListener listener) {
		this.listener = listener;
	}

	/** Clamped to 0 .. count - 1. */
	public void setProgress(int progress) {
		this.progress = Math.max(0, Math.min(progress, count - 1));
		invalidate();
	}

	public int getProgress() {
		return progress;
	}

	private float radius() {
		// At density 2 this is 12 px. The track inset, the tick size, the halo, the label and the
		// measured height all scale from it.
		return 6 * density;
	}

	private float left() {
		return getPaddingLeft() + radius() * 2;
	}

	private float length() {
		// The floor of 1 keeps positionAt from dividing by zero while the view has no width yet.
		return Math.max(1f, getWidth() - getPaddingRight() - radius() * 2 - left());
	}

	private float xOf(int position) {
		// Example: left 24, length 200, count 11; position 5 gives 24 + 200 * 5 / 10 = 124.
		return left() + length() * position / (count - 1);
	}

	private int positionAt(float x) {
		// Inverse of xOf, rounded to the nearest position. With the numbers above, x 135 gives
		// (135 - 24) / 200 * 10 = 5.55, so 6. Touches past either end clamp to the first or last
		// position.
		int p = Math.round((x - left()) / length() * (count - 1));
		return Math.max(0, Math.min(p, count - 1));
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Ten thumb radii plus vertical padding, resolved against the parent's height spec. The
		// width comes only from the spec.
		int wanted = (int) (radius() * 10) + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize(wanted, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		final float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
		final float r = radius();
		final float track = 2 * density;
		final float thumbX = xOf(progress);
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(inactiveTrackColor);
		// The inactive colour spans the whole track, and the active part is then painted over it
		// up to the thumb.
		canvas.drawRect(left(), cy - track, left() + length(), cy + track, paint);
		paint.setColor(trackColor);
		canvas.drawRect(left(), cy - track, thumbX, cy + track, paint);
		for (int i = 0; i < count; i++) {
			// Ticks at or below progress use the active colour.
			paint.setColor(i <= progress ? tickMarkColor : tickMarkInactiveColor);
			canvas.drawCircle(xOf(i), cy, track / 2, paint);
		}
		if (pressed) {
			paint.setColor(thumbPressedColor);
			canvas.drawCircle(thumbX, cy, r * 2.5f, paint);
		}
		paint.setColor(thumbColor);
		canvas.drawCircle(thumbX, cy, r, paint);
		if (pressed && formatter != null) {
			final String label = formatter.getLabel(progress);
			if (label != null && label.length() > 0) {
				final float labelY = cy - r * 3.5f;
				// The label bubble reuses the thumb colour still set on the paint, 3.5 radii above
				// the thumb.
				canvas.drawCircle(thumbX, labelY, r * 2.5f, paint);
				paint.setColor(valueLabelTextColor);
				paint.setTextSize(valueLabelTextSize * 0.6f);
				paint.getTextBounds(label, 0, label.length(), bounds);
				// Subtracting the bounds' left and bottom offsets centres the glyphs on the bubble
				// instead of on the baseline.
				canvas.drawText(label, thumbX - bounds.width() / 2f - bounds.left,
						labelY + bounds.height() / 2f - bounds.bottom, paint);
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled()) {
			return false;
		}
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				// Keeps a scrolling parent from taking over the drag once it has started on the
				// slider.
				getParent().requestDisallowInterceptTouchEvent(true);
				pressed = true;
				moveTo(positionAt(event.getX()));
				return true;
			case MotionEvent.ACTION_MOVE:
				moveTo(positionAt(event.getX()));
				return true;
			case MotionEvent.ACTION_UP:
				// Reports the click for accessibility, then falls through to clear the press
				// state.
				performClick();
				// fall through
			case MotionEvent.ACTION_CANCEL:
				pressed = false;
				invalidate();
				return true;
			default:
				return super.onTouchEvent(event);
		}
	}

	@Override
	public boolean performClick() {
		return super.performClick();
	}

	private void moveTo(int position) {
		if (position != progress) {
			progress = position;
			if (listener != null) {
				listener.onValueChanged(position);
			}
		}
		// Redraws even when the position stays the same, so the halo and label appear on
		// ACTION_DOWN.
		invalidate();
	}
}
