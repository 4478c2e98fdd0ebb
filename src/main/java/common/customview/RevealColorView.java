/*
 * A View that draws one filled circle spreading out from a given point while it fades. reveal
 * stores the origin, the start time, the colour and a radius that reaches the farthest corner,
 * then invalidates. onDraw turns the animation clock into progress and maps it through the
 * interpolator to both the radius and the inverse alpha. It keeps invalidating until progress
 * passes 1, and after that it draws nothing.
 */
package common.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;

import app.theme.ThemeManager;

public class RevealColorView extends View{
    private static final int COVER_EXTRA = 30;

    private long mStartTimer;
    private int mStartX, mStartY;
    private int mDuration = 350;
    private float mMaxRadius;
    private final Paint mPaint = new Paint();

    private Interpolator mInterpolator;

    public RevealColorView(final Context context) {
        this(context, null);
    }

    public RevealColorView(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RevealColorView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);

        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.FILL);
        mInterpolator = BakedBezierInterpolator.getInstance();
    }

    /**
     * The farthest corner sets the radius. For example, a 1080x1920 view with the start point at
     * (200, 300) gives 880 and 1620, a distance of about 1843.6, and 1873.6 after COVER_EXTRA.
     */
    private static float getMaxRadius(final int startX, final int startY, final int screenWidth, final int screenHeight) {
        final int relativeX = Math.max(startX, screenWidth - startX);
        final int relativeY = Math.max(startY, screenHeight - startY);
        return (float) Math.sqrt((relativeX * relativeX) + (relativeY * relativeY)) + COVER_EXTRA;
    }

    private static float getCurrentProgress(final long startTime, final long currentTime, final long duration) {
        final long t = currentTime - startTime;
        // Before reveal, mStartTimer is 0, so progress is far above 1 and onDraw draws nothing.
        if (t <= 0) {
            return 0f;
        } else {
            return t / (float) duration;
        }
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        super.onDraw(canvas);

        final float progress = getCurrentProgress(mStartTimer, AnimationUtils.currentAnimationTimeMillis(), mDuration);
        if (progress <= 1f) {
            final float alpha = mInterpolator.getInterpolation(progress);
            final float radius = mMaxRadius * alpha;

            // setAlpha replaces the alpha that setColor applied in reveal, so only the colour's
            // RGB part matters here.
            mPaint.setAlpha(Math.round((1 - alpha) * 255));
            canvas.drawCircle(mStartX, mStartY, radius, mPaint);
            invalidate();
        }
    }

    public void reveal(final int startX, final int startY) {
        int color = ThemeManager.getSelectionColor();
        // When ThemeManager returns 0, a fixed ARGB colour is used. Any other colour is forced
        // fully opaque.
        if (color == 0) {
            color = 0xAF34B6E4;
        } else {
            color = (color | 0xFF000000);
        }
        mStartX = startX;
        mStartY = startY;
        mStartTimer = AnimationUtils.currentAnimationTimeMillis();
        mPaint.setColor(color);

        // Uses the current size. If this is called before layout, the width and height are 0.
        mMaxRadius = getMaxRadius(startX, startY, getWidth(), getHeight());
        invalidate();
    }
}
