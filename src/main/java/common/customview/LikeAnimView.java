/*
 * A view that plays a "like" animation each time startAnim is called: a background and a hand
 * image grow from nothing with an overshoot, then the hand swings back and forth about the centre,
 * then both fade out. onDraw drives the phases SCALE, SHAKE and LEAVE in order from the uptime
 * clock and keeps invalidating itself until the state returns to INIT. onSizeChanged must have run
 * first, because it fixes the full-size bounds that the SCALE phase scales down.
 */
package common.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.OvershootInterpolator;

import live.aha.ui.R;

public class LikeAnimView extends View {

    private static final int DUR_SCALE = 500;
    private static final int DUR_SHAKE = 1000;
    private static final int DUR_LEAVE = 500;
    private static final int SHAKE_COUNT = 2;
    private static final float MAX_DEGREE = 20.0f;

    /**
     * Full-size bounds from onSizeChanged: the background fills 80% of each view dimension and the
     * hand keeps its intrinsic ratio to the background.
     */
    private int mBkgWidth;
    private int mBkgHeight;
    private int mHandWidth;
    private int mHandHeight;
    private final Drawable mBkg;
    private final Drawable img;
    private final Interpolator mScaleInterpolator = new OvershootInterpolator();
    private final Interpolator mInterpolator;
    private STATE mState = STATE.INIT;

    /**
     * Start of the current phase in uptime milliseconds, or -1 when the next onDraw should start a
     * phase.
     */
    private long mStartTimer = -1;

    public LikeAnimView(Context context) {
        this(context, null);
    }

    public LikeAnimView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LikeAnimView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mBkg = androidx.core.content.ContextCompat.getDrawable(context, R.drawable.animation_like_bg);
        img = androidx.core.content.ContextCompat.getDrawable(context, R.drawable.animation_like_hand);
        mInterpolator = new AccelerateDecelerateInterpolator();
    }

    private static long getCurrent() {
        return SystemClock.uptimeMillis();
    }

    // Maps a cycle position in [0, 1] to a swing angle between -MAX_DEGREE and MAX_DEGREE and back.
    private float getDegree(float t) {
        // The cycle runs up and then back down, so both halves map onto [0, 1]. For example, t =
        // 0.25 becomes 0.5, which the accelerate-decelerate curve leaves at 0.5, giving -20 + 0.5
        // * 40 = 0 degrees (upright).
        if (t > 0.5f) {
            t = 2.0f - 2 * t;
        } else {
            t *= 2;
        }
        return -MAX_DEGREE + mInterpolator.getInterpolation(t) * (2 * MAX_DEGREE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        final long now = getCurrent();
        switch (mState) {
            case SCALE:
                // The first frame of a phase only records the start time and draws at size zero.
                if (mStartTimer < 0) {
                    mStartTimer = now;
                    updateDrawable(0.0f);
                } else {
                    final long duration = now - mStartTimer;
                    if (duration < DUR_SCALE) {
                        updateDrawable((float) duration / DUR_SCALE);
                    } else {
                        // Snapping to exactly 1.0 makes the final bounds equal the ones set in
                        // onSizeChanged before SHAKE begins.
                        updateDrawable(1.0f);
                        mStartTimer = -1;
                        mState = STATE.SHAKE;
                    }
                }
                mBkg.draw(canvas);
                img.draw(canvas);
                break;

            case SHAKE: {
                float degree;
                if (mStartTimer < 0) {
                    mStartTimer = now;
                    // Position 0.25 gives 0 degrees, so the swing starts and ends upright.
                    degree = getDegree(0.25f);
                } else {
                    final long duration = now - mStartTimer;
                    if (duration < DUR_SHAKE) {
                        // Each swing lasts 1000 / 2 = 500 ms and is offset by a quarter cycle. For
                        // example, 300 ms gives 0.25 + 0.6 = 0.85, and 400 ms gives 1.05, which
                        // wraps to 0.05 below.
                        float t = 0.25f + (float) ((now - mStartTimer) % (DUR_SHAKE / SHAKE_COUNT)) / (DUR_SHAKE / SHAKE_COUNT);
                        if (t > 1.0f) {
                            t -= 1.0f;
                        }
                        degree = getDegree(t);
                    } else {
                        degree = getDegree(0.25f);
                        mStartTimer = -1;
                        mState = STATE.LEAVE;
                    }
                }
                mBkg.draw(canvas);
                canvas.save();
                canvas.rotate(degree, getWidth() / 2, getHeight() / 2);
                img.draw(canvas);
                canvas.restore();
            }
                break;

            case LEAVE: {
                int alpha;
                if (mStartTimer < 0) {
                    mStartTimer = now;
                    alpha = getAlpha(0.0f);
                } else {
                    final long duration = now - mStartTimer;
                    if (duration < DUR_LEAVE) {
                        alpha = getAlpha((float) duration / DUR_LEAVE);
                    } else {
                        // Opacity is restored, and the method returns without drawing, so the view
                        // stays blank while in INIT.
                        mBkg.setAlpha(0xFF);
                        img.setAlpha(0xFF);
                        mStartTimer = -1;
                        mState = STATE.INIT;
                        return;
                    }
                }
                mBkg.setAlpha(alpha);
                img.setAlpha(alpha);
                mBkg.draw(canvas);
                img.draw(canvas);
            }
                break;
        }
        // Keeps requesting frames until the animation ends; INIT draws nothing and stops the loop.
        if (!mState.equals(STATE.INIT)) {
            invalidate();
        }
    }

    private int getAlpha(float t) {
        // Linear fade: t = 0.4 gives 255 * 0.6 = 153.
        return (int) (255 * (1.0f - t));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        final int wBkg = mBkg.getIntrinsicWidth();
        final int hBkg = mBkg.getIntrinsicHeight();
        final int wLike = img.getIntrinsicWidth();
        final int hLike = img.getIntrinsicHeight();
        // For example, a 200×100 view gives a 160×80 background, and a hand half as wide as the
        // background image becomes 80 pixels wide.
        mBkgWidth = (int) (w * 0.8f);
        mBkgHeight = (int) (h * 0.8f);
        mBkg.setBounds(w / 2 - mBkgWidth / 2, h / 2 - mBkgHeight / 2, w / 2 + mBkgWidth / 2, h / 2 + mBkgHeight / 2);
        mHandWidth = wLike * mBkgWidth / wBkg;
        mHandHeight = hLike * mBkgHeight / hBkg;
        img.setBounds(w / 2 - mHandWidth / 2, h / 2 - mHandHeight / 2, w / 2 + mHandWidth / 2, h / 2 + mHandHeight / 2);
    }

    public void startAnim() {
        // Resets the alpha in case an earlier run was restarted mid-fade, and starts the next
        // frame at the beginning of SCALE.
        mStartTimer = -1;
        mBkg.setAlpha(0xFF);
        img.setAlpha(0xFF);
        mState = STATE.SCALE;
        invalidate();
    }

    private enum STATE {
        INIT, SCALE, SHAKE, LEAVE
    }

    void updateDrawable(float t) {
        // The overshoot curve passes 1 before settling, so the images briefly grow past full size.
        // It maps 0 to 0 and 1 to 1.
        t = mScaleInterpolator.getInterpolation(t);
        final int w = getWidth();
        final int h = getHeight();
        int width = (int) (mBkgWidth * t);
        int height = (int) (mBkgHeight * t);
        mBkg.setBounds(w / 2 - width / 2, h / 2 - height / 2, w / 2 + width / 2, h / 2 + height / 2);
        width = (int) (mHandWidth * t);
        height = (int) (mHandHeight * t);
        img.setBounds(w / 2 - width / 2, h / 2 - height / 2, w / 2 + width / 2, h / 2 + height / 2);
    }
}
