package common.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Page dots for a pager. The dot of the current page is drawn solid and flows like a drop of water
 * toward the next dot while the pager is dragged: its leading edge moves over the first half of the
 * drag and its trailing edge follows over the second half.
 */
public class PagerIndicatorWaterView extends View {
    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint currentPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF drop = new RectF();
    private int count = 0;
    private int position = 0;
    private float offset = 0f;

    public PagerIndicatorWaterView(Context context) {
        this(context, null);
    }

    public PagerIndicatorWaterView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PagerIndicatorWaterView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setIndicatorColor(0xFF888888);
    }

    /**
     * The current dot takes the colour; the other dots take it at 40% opacity.
     */
    public final void setIndicatorColor(int color) {
        currentPaint.setColor(color);
        dotPaint.setColor(color);
        dotPaint.setAlpha(Math.round(Color.alpha(color) * 0.4f));
        invalidate();
    }

    public final void setPagerCount(int count) {
        this.count = Math.max(0, count);
        if (position >= this.count) {
            position = Math.max(0, this.count - 1);
            offset = 0f;
        }
        invalidate();
    }

    /**
     * Takes the pager's scroll state: the page on the left of the viewport and how far (0..1) the
     * next page has come in.
     */
    public final void setPagerCompat(int position, float offset) {
        this.position = position;
        this.offset = offset;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (count <= 0) {
            return;
        }
        final float height = getHeight() - getPaddingTop() - getPaddingBottom();
        final float radius = Math.max(1f, height / 2f);
        final float gap = radius * 3f;
        final float cy = getPaddingTop() + height / 2f;
        final float first = (getWidth() - (count - 1) * gap) / 2f;
        for (int i = 0; i < count; i++) {
            canvas.drawCircle(first + i * gap, cy, radius, dotPaint);
        }
        final float from = first + position * gap;
        final float lead = position + 1 < count ? Math.min(1f, offset * 2f) * gap : 0f;
        final float trail = position + 1 < count ? Math.max(0f, offset * 2f - 1f) * gap : 0f;
        drop.set(from + trail - radius, cy - radius, from + lead + radius, cy + radius);
        canvas.drawRoundRect(drop, radius, radius, currentPaint);
    }
}
