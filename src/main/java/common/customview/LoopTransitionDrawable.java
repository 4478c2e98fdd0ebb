/*
 * A two-layer drawable that fades the second layer in over the first and back out, in a loop. draw
 * advances a state machine from STARTING, which records the start time, to RUNNING, which
 * interpolates alpha over mDuration, to NONE. Each finished transition hands an 800 ms wait to a
 * background executor and then applies the reverse direction on the Activity's UI thread.
 * startTransition begins the first fade-in, and the loop then keeps repeating by itself.
 */
package common.customview;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.SystemClock;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import com.velbetro.sayhi.ChatDataHelper;

public class LoopTransitionDrawable extends LayerDrawable {

    private static final int TRANSITION_STARTING = 0;
    private static final int TRANSITION_RUNNING = 1;
    private static final int TRANSITION_NONE = 2;
    private int mDuration;
    private int mAlpha = 0;
    private int mTransitionState = TRANSITION_NONE;
    private long mStartTimeMillis;
    private int mFrom;
    private int mTo;
    private final Activity mContext;
    private boolean mCrossFade;

    public LoopTransitionDrawable(Activity context, Drawable a, Drawable b) {
        super(new Drawable[]{a, b});
        mContext = context;
    }

    private final Interpolator DEFAULT_INTERPOLATOR = new LinearInterpolator();

    private Interpolator mInterpolator = DEFAULT_INTERPOLATOR;

    /**
     * Blocks the executor thread during the pause. If the sleep is interrupted, the exception is
     * swallowed, nothing is posted, and the loop ends.
     */
    public void sleepThenPostReverse() {
        try {
            Thread.sleep(800);
            mContext.runOnUiThread(() -> applyReverseState());
        } catch (Exception ignore) {
        }
    }

    public void applyReverseState() {
        // mTo == 0 means the last pass faded out, so this pass fades in, and the other way round.
        if (mTo == 0) {
            mFrom = 0;
            mTo = 255;
            mAlpha = 0;
        } else {
            mFrom = 255;
            mTo = 0;
            mAlpha = 255;
        }
        mTransitionState = TRANSITION_STARTING;
        invalidateSelf();
    }

    // Waits in the background, then plays the transition back the other way.
    private void reverseTransition() {
        ChatDataHelper.executor.execute(() -> sleepThenPostReverse());
    }

    @Override
    public void draw(Canvas canvas) {
        boolean done = true;
        switch (mTransitionState) {
            case TRANSITION_STARTING:
                mStartTimeMillis = SystemClock.uptimeMillis();
                done = false;
                mTransitionState = TRANSITION_RUNNING;
                break;

            case TRANSITION_RUNNING:
                if (mStartTimeMillis >= 0) {
                    // Linear progress: 150 ms of a 300 ms fade from 0 to 255 gives alpha 127.
                    float normalized = (float) (SystemClock.uptimeMillis() - mStartTimeMillis) / mDuration;
                    done = normalized >= 1.0f;
                    normalized = Math.min(normalized, 1.0f);
                    final float fraction = mInterpolator.getInterpolation(normalized);
                    mAlpha = (int) (mFrom + (mTo - mFrom) * fraction);
                }
                break;
        }
        final int alpha = mAlpha;
        final boolean crossFade = mCrossFade;
        if (done && mTransitionState != TRANSITION_NONE) {
            // On the final frame the first layer is drawn, and the second layer only when fully
            // opaque. A finished fade-out (alpha 0) shows the first layer alone.
            if (!crossFade || alpha == 0) {
                getDrawable(0).draw(canvas);
            }
            if (alpha == 0xFF) {
                getDrawable(1).draw(canvas);
            }
            mTransitionState = TRANSITION_NONE;
            reverseTransition();
            return;
        }
        Drawable a = getDrawable(0);
        if (crossFade) {
            // Without cross-fade, the first layer stays fully opaque beneath the second.
            a.setAlpha(0xFF - alpha);
        }
        a.draw(canvas);
        if (crossFade) {
            a.setAlpha(0xFF);
        }
        if (alpha > 0) {
            a = getDrawable(1);
            a.setAlpha(alpha);
            a.draw(canvas);
            // Alpha is restored after each draw because these drawables may share state with other
            // users.
            a.setAlpha(0xFF);
        }
        if (!done) {
            invalidateSelf();
        }
    }

    public void startTransition() {
        mFrom = 0;
        mTo = 255;
        mAlpha = 0;
        mDuration = 300;
        mTransitionState = TRANSITION_STARTING;
        mInterpolator = DEFAULT_INTERPOLATOR;
        invalidateSelf();
    }

}
