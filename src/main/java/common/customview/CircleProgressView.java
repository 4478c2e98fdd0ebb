package common.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring that sweeps around once per period, shaded from the start color to the end color. The
 * animation runs from startProgressAnim until the view is hidden.
 */
public class CircleProgressView extends View {

    private static final int PERIOD = 1200;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mBounds = new RectF();
    private int mFromColor = 0xFF647F85;
    private int mToColor = 0xFF82A5AC;

    /**
     * -1 means the animation is stopped; otherwise the uptime at which it started.
     */
    private long mStartTimer = -1;

    public CircleProgressView(Context context) {
        this(context, null);
    }

    public CircleProgressView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleProgressView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void setColor(int fromColor, int toColor) {
        mFromColor = fromColor;
        mToColor = toColor;
        mPaint.setShader(null);
        invalidate();
    }

    public void startProgressAnim() {
        mStartTimer = SystemClock.uptimeMillis();
        invalidate();
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // A hidden ring stops asking for frames; startProgressAnim starts it again.
        if (visibility != VISIBLE) {
            mStartTimer = -1;
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The gradient is centred on the ring, so a new size needs a new one.
        mPaint.setShader(null);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mStartTimer < 0) {
            return;
        }
        final int w = getWidth() - getPaddingLeft() - getPaddingRight();
        final int h = getHeight() - getPaddingTop() - getPaddingBottom();
        final float size = Math.min(w, h);
        if (size <= 0) {
            return;
        }
        final float stroke = size / 12f;
        final float left = getPaddingLeft() + (w - size) / 2f + stroke / 2f;
        final float top = getPaddingTop() + (h - size) / 2f + stroke / 2f;
        mBounds.set(left, top, left + size - stroke, top + size - stroke);
        mPaint.setStrokeWidth(stroke);
        if (mPaint.getShader() == null) {
            mPaint.setShader(new SweepGradient(mBounds.centerX(), mBounds.centerY(), mFromColor, mToColor));
        }
        final long elapsed = SystemClock.uptimeMillis() - mStartTimer;
        final float start = (elapsed % PERIOD) * 360f / PERIOD;
        canvas.drawArc(mBounds, start, 270f, false, mPaint);
        invalidate();
    }
}
