/*
 * A View that hands every frame to a pluggable Animator and keeps requesting redraws for as long
 * as one is set. onDraw passes the uptime clock to the animator and then invalidates, which gives
 * a continuous loop. onSizeChanged and setAnimator push the view size to the animator so that it
 * can work out its scale and drawable bounds before it draws. Each of the four Animator subclasses
 * fits its base artwork into the view at one uniform scale, centres it, and animates some parts in
 * loops timed from its first drawn frame: two rotating leaf bitmaps, a part that moves up and
 * down, a moving phone with swapped eye frames, and three cycling smoke frames.
 */
package common.customview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import androidx.collection.SparseArrayCompat;

import text.InterpolationUtils;
import live.aha.ui.R;

public class RelaxAnimView extends View{
    /**
     * When this is null, onDraw draws nothing and stops invalidating, so the redraw loop ends.
     */
    private Animator mAnimator = null;

    public RelaxAnimView(final Context context) {
        this(context, null);
    }

    public RelaxAnimView(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RelaxAnimView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * The uptime clock only moves forward. Animators use only differences from their first frame's
     * value, so the clock's starting point does not matter.
     */
    private static long getCurrentTime() {
        return SystemClock.uptimeMillis();
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        super.onDraw(canvas);
        if (mAnimator != null) {
            mAnimator.onDraw(canvas, getCurrentTime());
            // Requesting a redraw from inside onDraw schedules the next frame, so drawing repeats
            // for as long as an animator is set.
            invalidate();
        }
    }

    @Override
    protected void onSizeChanged(final int w, final int h, final int oldw, final int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (mAnimator != null) {
            mAnimator.onSizeChange(w, h);
        }
    }

    public void setAnimator(final Animator animator) {
        mAnimator = animator;

        // Before layout the view size is 0, so the size is not pushed yet. onSizeChanged delivers
        // it later. Without one of these two paths, an animator's scale and bounds stay unset when
        // it first draws.
        if (mAnimator != null && getWidth() > 0 && getHeight() > 0) {
            mAnimator.onSizeChange(getWidth(), getHeight());
            invalidate();
        }
    }

    /**
     * Subclasses expect onSizeChange before onDraw, because that is where they place their
     * drawables. mDrawables holds each subclass's drawables under its own small integer keys.
     */
    public static abstract class Animator {
        protected final SparseArrayCompat<Drawable> mDrawables = new SparseArrayCompat<>();

        public Animator(Context context) {
        }

        public abstract void onDraw(Canvas canvas, long currentTime);

        public abstract void onSizeChange(int width, int height);

        /**
         * Makes a triangle wave over each duration-long cycle. The phase t rises from 0 to 0.5 and
         * then folds back down, and t / 0.5 (0 to 1 to 0) is passed with max and begin to
         * InterpolationUtils.interpolate. For example, with duration 5000, both 1250 ms and 3750
         * ms elapsed give a phase of 0.5. The result is 0 at or before startTime.
         */
        protected static float getValue(long currentTime, long startTime, int duration, float max, float begin) {
            if (currentTime <= startTime) {
                return 0;
            }

            float t = (float) ((currentTime - startTime) % duration) / duration;
            if (t > 0.5f) {
                t = 1f - t;
            }

            return InterpolationUtils.interpolate(max, begin, t / 0.5f, begin);
        }

        protected void putDrawable(Context context, int key, int resId) {
            // Reusing a key replaces the drawable stored under it earlier.
            mDrawables.put(key, androidx.core.content.ContextCompat.getDrawable(context, resId));
        }
    }

    /**
     * Draws the base drawable and two leaf bitmaps at the base's intrinsic size inside an
     * offscreen layer, then scales the whole group to fit the view.
     */
    public static class RelaxAnimator1 extends Animator {
        private static final int LEFT_DURATION = 5 * 1000;
        private static final int RIGHT_DURATION = 5 * 1000;
        private static final float LEFT_MAX = 15f;
        private static final float RIGHT_MAX = 12f;

        private final Drawable mBaseDrawable;
        private final Bitmap mLeftLeaf;
        private final Bitmap mRightLeaf;
        private final Paint mPaint = new Paint();

        private float mOffsetX;
        private float mOffsetY;
        private float mScale;
        /**
         * -1 means no frame has been drawn yet. Both leaves share this start time, and whichever
         * degree method runs first sets it.
         */
        private long startTime = -1;

        /*2 positions from the ZERO*/
        private final PointF mLeftPoint;
        /**
         * Leaf positions and the right rotation pivot are set as fractions of the base's intrinsic
         * size, in the same unscaled coordinates used by drawRelaxLayer.
         */
        private final PointF mRightPoint;
        private final PointF mRightCenter;

        /**
         * The base drawable's intrinsic size. It defines the coordinate space of the layer and is
         * the reference for fitting the artwork in onSizeChange.
         */
        private final int ORIGINAL_WIDTH;
        private final int ORIGINAL_HEIGHT;

        /**
         * With SRC_ATOP, leaf pixels appear only where the layer already holds non-transparent
         * base pixels, so the leaves are clipped to the base artwork.
         */
        private static final PorterDuffXfermode XferMode = new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP);

        public RelaxAnimator1(Context context) {
            super(context);

            mPaint.setFilterBitmap(true);
            mPaint.setAntiAlias(true);
            mPaint.setXfermode(XferMode);

            mBaseDrawable = androidx.core.content.ContextCompat.getDrawable(context, R.drawable.logo_anim_bkg_1);

            ORIGINAL_WIDTH = mBaseDrawable.getIntrinsicWidth();
            ORIGINAL_HEIGHT = mBaseDrawable.getIntrinsicHeight();
            mBaseDrawable.setBounds(0, 0, ORIGINAL_WIDTH, ORIGINAL_HEIGHT);

            // The casts require both leaf resources to be BitmapDrawables. Any other drawable type
            // throws ClassCastException here.
            mLeftLeaf = ((BitmapDrawable) androidx.core.content.ContextCompat.getDrawable(context, R.drawable.logo_anim_bkg_1_leaf_left)).getBitmap();
            mRightLeaf = ((BitmapDrawable) androidx.core.content.ContextCompat.getDrawable(context, R.drawable.logo_anim_bkg_1_leaf_right)).getBitmap();

            mLeftPoint = new PointF(ORIGINAL_WIDTH * -0.125f, ORIGINAL_HEIGHT * 0.125f);
            mRightCenter = new PointF(ORIGINAL_WIDTH, ORIGINAL_HEIGHT * 0.3125f);
            mRightPoint = new PointF(ORIGINAL_WIDTH * 0.390625f + (ORIGINAL_WIDTH - mRightLeaf.getWidth()), ORIGINAL_HEIGHT * 0.390625f);
        }

        private void drawRelax(final Canvas canvas, final long currentTime) {
            canvas.save();

            // Translate comes first so the offset is in view pixels. The scale then maps
            // intrinsic-size coordinates onto the fitted area.
            canvas.translate(mOffsetX, mOffsetY);
            canvas.scale(mScale, mScale);
            drawRelaxLayer(canvas, currentTime);

            canvas.restore();
        }

        private void drawRelaxLayer(final Canvas canvas, final long currentTime) {
            // The layer covers the base's unscaled bounds under the current transform. It gives
            // SRC_ATOP a destination that holds only the base, not whatever lies behind the view.
            // restoreToCount composites the layer back.
            final int saveCount = canvas.saveLayer(0, 0, ORIGINAL_WIDTH, ORIGINAL_HEIGHT, null, Canvas.ALL_SAVE_FLAG);


            mBaseDrawable.draw(canvas);


            /**********************LEFT LEAF*******************************/
            canvas.save();

            final float degree = getLeftDegree(currentTime);
            // Rotates about the layer's origin, the base's top-left corner, so the left leaf
            // swings around that corner.
            canvas.rotate(degree);

            canvas.drawBitmap(mLeftLeaf, mLeftPoint.x, mLeftPoint.y, mPaint);

            canvas.restore();

            /**********************RIGHT LEAF*******************************/
            canvas.save();

            // The negative angle turns the right leaf the opposite way from the left leaf, about a
            // pivot on the base's right edge.
            canvas.rotate(-getRightDegree(currentTime), mRightCenter.x, mRightCenter.y);

            canvas.drawBitmap(mRightLeaf, mRightPoint.x, mRightPoint.y, mPaint);

            canvas.restore();


            canvas.restoreToCount(saveCount);
        }

        /**
         * Triangle wave from 0 up to max and back again over each duration. For example, with 5000
         * ms and max 15: 1000 ms gives phase 0.2, so 6°; 2500 ms gives 15°; 4000 ms folds 0.8 to
         * 0.2, so 6° again.
         */
        private static float getDegree(long currentTime, long startTime, int duration, float max) {
            float t = (float) ((currentTime - startTime) % duration) / duration;
            if (t > 0.5) {
                t = 1f - t;
            }

            return t / 0.5f * max;
        }

        private float getLeftDegree(final long currentTime) {
            // drawRelaxLayer calls this before getRightDegree, so the shared start time is set
            // here and the first frame draws both leaves at 0°.
            if (startTime < 0) {
                startTime = currentTime;
                return 0;
            }

            return getDegree(currentTime, startTime, LEFT_DURATION, LEFT_MAX);
        }


        private float getRightDegree(final long currentTime) {
            if (startTime < 0) {
                startTime = currentTime;
                return 0;
            }

            return getDegree(currentTime, startTime, RIGHT_DURATION, RIGHT_MAX);
        }

        @Override
        public void onDraw(Canvas canvas, long currentTime) {
            drawRelax(canvas, currentTime);
        }

        @Override
        public void onSizeChange(int width, int height) {
            // Fits the base inside the view without distortion and centres it. For example, a
            // 200x100 base in a 400x400 view gives a scale of min(2, 4) = 2, a drawn size of
            // 400x200, offsetX 0 and offsetY 100.
            final float scaleX = width / (float) ORIGINAL_WIDTH;
            final float scaleY = height / (float) ORIGINAL_HEIGHT;
            mScale = Math.min(scaleX, scaleY);

            mOffsetX = (width - ORIGINAL_WIDTH * mScale) / 2f;
            mOffsetY = (height - ORIGINAL_HEIGHT * mScale) / 2f;
        }
    }

    public static class RelaxAnimator2 extends Animator {
        private static final int DURATION = 3 * 1000;
        private static final int MAX_OFFSET_FACTOR = 50;

        private static final int KEY_BASE = 0;
        private static final int KEY_MAN = 1;

        private float mScale = 1f;
        private float mMaxOffset;
        /**
         * Set on the first drawn frame. -1 means not started.
         */
        private long startTime = -1;

        /**
         * The fitted, centred rectangle shared by the base and the man drawable. Each frame shifts
         * a copy of it vertically for the man.
         */
        private final Rect mManRect = new Rect();

        public RelaxAnimator2(Context context) {
            super(context);

            putDrawable(context, KEY_BASE, R.drawable.logo_anim_bkg_2);
            putDrawable(context, KEY_MAN, R.drawable.logo_anim_bkg_2_man);
        }

        @Override
        public void onDraw(Canvas canvas, long currentTime) {
            final Drawable baseDrawable = mDrawables.get(KEY_BASE, null);
            // Bounds come only from onSizeChange. Before that call, the drawables have their
            // default empty bounds.
            baseDrawable.draw(canvas);

            final Drawable manDrawable = mDrawables.get(KEY_MAN, null);

            if (startTime < 0) {
                startTime = currentTime;
            }

            // Each 3000 ms cycle runs the easing over its first half and holds input 1.0 for the
            // second half, which evaluates to 0, so the man rests in place. For example, at 750
            // ms, t is 0.25, the input is 0.5, and the value is 0.5. At scale 1 that is 25 px of
            // lift.
            final float t = (float) ((currentTime - startTime) % DURATION) / DURATION;
            final double value = easeBounceInOut(t < 0.5f ? t / 0.5f : 1.0f, 0, 1f, 1f);
            // A negative offset moves the bounds up on screen. The int cast truncates toward zero.
            final int moveOffset = -(int) (value * mMaxOffset);
            manDrawable.setBounds(mManRect.left, mManRect.top + moveOffset, mManRect.right, mManRect.bottom + moveOffset);
            manDrawable.draw(canvas);
        }

        @Override
        public void onSizeChange(int width, int height) {
            final Drawable baseDrawable = mDrawables.get(KEY_BASE, null);

            final float scaleX = width / (float) baseDrawable.getIntrinsicWidth();
            final float scaleY = height / (float) baseDrawable.getIntrinsicHeight();
            mScale = Math.min(scaleX, scaleY);
            // Scales the base's intrinsic size, then moves the result to the centre of the view.
            mManRect.set(0, 0, (int) (baseDrawable.getIntrinsicWidth() * mScale), (int) (baseDrawable.getIntrinsicHeight() * mScale));

            // The subtraction and the division by 2 are both in int arithmetic, so an odd leftover
            // space drops half a pixel before the conversion to float.
            final float offsetX = (width - mManRect.width()) / 2;
            final float offsetY = (height - mManRect.height()) / 2;
            mManRect.offset((int) offsetX, (int) offsetY);
            baseDrawable.setBounds(new Rect(mManRect));

            // The man rises at most 50 px at unit scale, and this scales with the artwork.
            mMaxOffset = MAX_OFFSET_FACTOR * mScale;

            final Drawable manDrawable = mDrawables.get(KEY_MAN, null);

            // The man drawable takes the base's full bounds, so its artwork lines up with the base
            // at the same size.
            manDrawable.setBounds(new Rect(mManRect));
        }

        /**
         * Bounce-out easing. t is elapsed time, b the start value, c the change and d the
         * duration. Four parabolic pieces split t / d at 1/2.75, 2/2.75 and 2.5/2.75. It returns b
         * at t = 0 and b + c at t = d.
         */
        private static double easeBounceOut(double t, double b, double c, double d) {
            if ((t /= d) < (1 / 2.75)) {
                return c * (7.5625 * t * t) + b;
            } else if (t < (2 / 2.75)) {
                return c * (7.5625 * (t -= (1.5 / 2.75)) * t + .75) + b;
            } else if (t < (2.5 / 2.75)) {
                return c * (7.5625 * (t -= (2.25 / 2.75)) * t + .9375) + b;
            } else {
                return c * (7.5625 * (t -= (2.625 / 2.75)) * t + .984375) + b;
            }
        }

        /**
         * Reflects easeElasticOut in both time and value. It gives b at t = 0, because the elastic
         * curve returns c at t = d.
         */
        private static double easeBounceIn(double t, double b, double c, double d) {
            return c - easeElasticOut(d - t, 0, c, d) + b;
        }

        /**
         * With b = 0, c = d = 1, the output rises from 0 to 0.5 over the first half. In the second
         * half it falls from 0.5 back to 0: input 0 gives 0, input 0.5 gives 0.5, and input 1
         * gives 0. Math.max clamps the negative values the elastic-based first half can produce.
         */
        private static double easeBounceInOut(double t, double b, double c, double d) {
            if (t < d / 2) {
                return Math.max(0, easeBounceIn(t * 2, 0, c, d) * .5 + b);
            }
            return c * .5 - easeBounceOut(t * 2 - d, 0, c, d) * .5 + b;
        }

        private static double easeElasticOut(double t, double b, double c, double d) {
            // Uses amplitude c + b and period d. From easeBounceIn, b is 0, so the amplitude
            // equals c and the phase is d / 4.
            return easeElasticOut(t, b, c, d, c + b, d);
        }

        /**
         * Decaying sine that settles at b + c, with its amplitude shrinking by 2^(-10·t / d). A
         * period that is not positive defaults to 0.3·d. An amplitude smaller than |c| is replaced
         * by c.
         */
        private static double easeElasticOut(double t, double b, double c, double d, double a, double p) {
            double s;
            if (t == 0) {
                return b;
            }
            // The compound assignment turns t into a fraction of d, and the final formula relies
            // on that.
            if ((t /= d) == 1) {
                return b + c;
            }
            if (!(p > 0)) {
                p = d * .3;
            }
            if (a > 0 && (!(a < Math.abs(c)))) {
                s = p / (2 * Math.PI) * Math.asin(c / a);
            } else {
                a = c;
                s = p / 4;
            }
            return a * Math.pow(2, -10 * t) * Math.sin((t * d - s) * (2 * Math.PI) / p) + c + b;
        }
    }

    public static class RelaxAnimator3 extends Animator {
        private static final int DURATION = 5 * 1000;
        private static final int MAX_OFFSET_FACTOR = 20;

        private static final int KEY_BASE = 0;
        private static final int KEY_PHONE = 1;
        private static final int KEY_EYE0 = 2;
        private static final int KEY_EYE1 = 3;

        private float mScale;
        private float mMaxOffset;
        private long startTime = -1;
        /**
         * The phone's resting bounds, copied in onSizeChange. Each frame offsets from this copy,
         * so shifts do not build up.
         */
        private Rect mPhoneRect = new Rect();

        public RelaxAnimator3(Context context) {
            super(context);

            putDrawable(context, KEY_BASE, R.drawable.logo_anim_bkg_3);
            putDrawable(context, KEY_PHONE, R.drawable.logo_animbkg_3_phone);
            putDrawable(context, KEY_EYE0, R.drawable.logo_anim_bkg_3_eye0);
            putDrawable(context, KEY_EYE1, R.drawable.logo_anim_bkg_3_eye1);
        }

        @Override
        public void onDraw(Canvas canvas, long currentTime) {
            final Drawable baseDrawable = mDrawables.get(KEY_BASE, null);
            baseDrawable.draw(canvas);

            final Drawable phoneDrawable = mDrawables.get(KEY_PHONE, null);

            if (startTime < 0) {
                startTime = currentTime;
            }

            /*Change eye*/
            final int offset = (int) getValue(currentTime, startTime, DURATION, mMaxOffset, 0);
            // offset follows getValue's triangle wave with max mMaxOffset, truncated to an int.
            // EYE1 is drawn while offset * 10 < mMaxOffset. At scale 1, mMaxOffset is 20, so
            // offsets of 0 and 1 show EYE1, and the first frame always shows EYE1 because getValue
            // returns 0 there.
            if (offset * 10 < mMaxOffset) {
                mDrawables.get(KEY_EYE1, null).draw(canvas);
            } else {
                mDrawables.get(KEY_EYE0, null).draw(canvas);
            }

            // Subtracting the offset from top and bottom lifts the phone without changing its
            // size.
            phoneDrawable.setBounds(mPhoneRect.left, mPhoneRect.top - offset, mPhoneRect.right, mPhoneRect.bottom - offset);
            phoneDrawable.draw(canvas);
        }

        @Override
        public void onSizeChange(int width, int height) {
            /*Set base*/
            final Drawable baseDrawable = mDrawables.get(KEY_BASE, null);

            // The unscaled base size is kept so that sub-parts can be placed at fractions of it.
            final float baseWidth = baseDrawable.getIntrinsicWidth();
            final float baseHeight = baseDrawable.getIntrinsicHeight();

            final float scaleX = width / (float) baseDrawable.getIntrinsicWidth();
            final float scaleY = height / (float) baseDrawable.getIntrinsicHeight();
            mScale = Math.min(scaleX, scaleY);

            final Rect baseRect = new Rect(0, 0, (int) (baseDrawable.getIntrinsicWidth() * mScale), (int) (baseDrawable.getIntrinsicHeight() * mScale));
            // As in RelaxAnimator2, these divisions are done in int arithmetic. The results are
            // whole numbers, so baseRect.top equals offsetY and baseRect.left equals offsetX.
            final float offsetX = (width - baseRect.width()) / 2;
            final float offsetY = (height - baseRect.height()) / 2;
            baseRect.offset((int) offsetX, (int) offsetY);
            baseDrawable.setBounds(new Rect(baseRect));

            /*Set max offset*/
            mMaxOffset = MAX_OFFSET_FACTOR * mScale;

            /*Set Phone*/
            final Drawable phoneDrawable = mDrawables.get(KEY_PHONE, null);
            // The phone is right-aligned with the base and starts at a fraction of the base height
            // below the base's top.
            final float phoneLeft = baseRect.right - phoneDrawable.getIntrinsicWidth() * mScale;
            final float phoneTop = baseRect.top + baseHeight * 0.3125f * mScale;
            // Because offsetY equals baseRect.top, this bottom equals phoneTop plus the scaled
            // phone height, apart from int truncation.
            phoneDrawable.setBounds((int) phoneLeft, (int) phoneTop, baseRect.right, (int) (phoneDrawable.getIntrinsicHeight() * mScale + baseHeight * 0.3125f * mScale + offsetY));
            // copyBounds returns a new Rect, so the later per-frame setBounds calls leave this
            // resting rectangle unchanged.
            mPhoneRect = phoneDrawable.copyBounds();

            /*Set Eye*/
            final Drawable eye0 = mDrawables.get(KEY_EYE0, null);
            final float eyeLeft = baseRect.left + baseWidth * 0.3984375f * mScale;
            final float eyeTop = baseRect.top + baseHeight * 0.40625f * mScale;
            // The right and bottom edges add offsetX and offsetY, which equal baseRect.left and
            // baseRect.top. The eye therefore keeps its scaled intrinsic size.
            eye0.setBounds((int) eyeLeft, (int) eyeTop, (int) ((baseWidth * 0.3984375f + eye0.getIntrinsicWidth()) * mScale + offsetX), (int) ((baseHeight * 0.40625f + eye0.getIntrinsicHeight()) * mScale + offsetY));

            final Drawable eye1 = mDrawables.get(KEY_EYE1, null);
            // Both eye frames share one rectangle, so swapping between them never shifts the eye.
            eye1.setBounds(eye0.copyBounds());
        }
    }

    public static class RelaxAnimator4 extends Animator {
        private static final int DURATION = 1000;

        private static final int KEY_BASE = 0;
        private static final int KEY_SMOKE1 = 1;
        private static final int KEY_SMOKE2 = 2;
        private static final int KEY_SMOKE3 = 3;

        private float mScale;
        private long startTime = -1;

        public RelaxAnimator4(Context context) {
            super(context);

            putDrawable(context, KEY_BASE, R.drawable.logo_anim_bkg_4);
            putDrawable(context, KEY_SMOKE1, R.drawable.logo_anim_bkg_4_smoke1);
            putDrawable(context, KEY_SMOKE2, R.drawable.logo_anim_bkg_4_smoke2);
            putDrawable(context, KEY_SMOKE3, R.drawable.logo_anim_bkg_4_smoke3);
        }

        /**
         * Splits each 1000 ms cycle into thirds. For example, 1500 ms elapsed gives 0.5 × 3 = 1.5,
         * so SMOKE2. 2800 ms gives 2.4, so SMOKE3. An exact boundary such as 1.0 falls to the
         * lower frame.
         */
        private Drawable getCurrentDrawable(long t) {
            final float progress = (float) ((t - startTime) % DURATION) / DURATION;
            final float value = progress * 3;
            if (value > 2.0f) {
                return mDrawables.get(KEY_SMOKE3, null);
            } else {
                if (value > 1.0f) {
                    return mDrawables.get(KEY_SMOKE2, null);
                } else {
                    return mDrawables.get(KEY_SMOKE1, null);
                }
            }
        }

        @Override
        public void onDraw(Canvas canvas, long currentTime) {
            final Drawable baseDrawable = mDrawables.get(KEY_BASE, null);
            baseDrawable.draw(canvas);

            // Must be set before getCurrentDrawable, which measures the cycle from startTime.
            if (startTime < 0) {
                startTime = currentTime;
            }

            final Drawable smokeDrawable = getCurrentDrawable(currentTime);
            smokeDrawable.draw(canvas);
        }

        @Override
        public void onSizeChange(int width, int height) {
            /*Set base*/
            final Drawable baseDrawable = mDrawables.get(KEY_BASE, null);

            final float baseWidth = baseDrawable.getIntrinsicWidth();
            final float baseHeight = baseDrawable.getIntrinsicHeight();

            final float scaleX = width / (float) baseDrawable.getIntrinsicWidth();
            final float scaleY = height / (float) baseDrawable.getIntrinsicHeight();
            mScale = Math.min(scaleX, scaleY);

            final Rect baseRect = new Rect(0, 0, (int) (baseDrawable.getIntrinsicWidth() * mScale), (int) (baseDrawable.getIntrinsicHeight() * mScale));
            final float offsetX = (width - baseRect.width()) / 2;
            final float offsetY = (height - baseRect.height()) / 2;
            baseRect.offset((int) offsetX, (int) offsetY);
            baseDrawable.setBounds(new Rect(baseRect));

            /*Set Smoke*/
            final Drawable smoke = mDrawables.get(KEY_SMOKE1, null);
            final float smokeLeft = baseRect.left + baseWidth * 0.140625f * mScale;
            final float smokeTop = baseRect.top + baseHeight * 0.515625f * mScale;
            smoke.setBounds((int) smokeLeft, (int) smokeTop, (int) ((baseWidth * 0.140625f + smoke.getIntrinsicWidth()) * mScale + offsetX), (int) ((baseHeight * 0.515625f + smoke.getIntrinsicHeight()) * mScale + offsetY));

            final Drawable smoke2 = mDrawables.get(KEY_SMOKE2, null);
            // SMOKE2 and SMOKE3 reuse SMOKE1's rectangle. Only SMOKE1's intrinsic size sets it, so
            // the other frames are drawn into that same box whatever their own size.
            smoke2.setBounds(smoke.copyBounds());

            final Drawable smoke3 = mDrawables.get(KEY_SMOKE3, null);
            smoke3.setBounds(smoke.copyBounds());
        }
    }
}
