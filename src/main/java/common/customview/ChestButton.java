/*
 * An image view that starts with the closed-chest image and moves between two animated states.
 * show() makes it visible, fades it in over 50 ms and pops its scale from half size up to 1.2 and
 * back to 1, restoring the closed image. runCloseAnimation swaps in the open image, wobbles and
 * bounces the view for 300 ms, then hides it when the set ends. hide uses INVISIBLE, so the view
 * keeps its space in the layout.
 */
package common.customview;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.BounceInterpolator;

import androidx.appcompat.widget.AppCompatImageView;

import live.aha.ui.R;

public class ChestButton extends AppCompatImageView {
    public ChestButton(Context context) {
        this(context, null);
    }

    public ChestButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ChestButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setImageResource(R.drawable.bt_chest_close);
    }

    public void hide() {
        setVisibility(INVISIBLE);
    }

    public void setToPostdelayClose() {
        // A delay of 0 still defers the animation to a later pass of the UI thread's message
        // queue, after the current call returns.
        postDelayed(() -> runCloseAnimation(ChestButton.this), 0);
    }

    public static void runCloseAnimation(ChestButton target) {
        AnimatorSet set = new AnimatorSet();
        // The "rotation" property is in-plane rotation in degrees: -10, then 10, then 0, a wobble
        // that ends upright.
        ObjectAnimator o_rotY = ObjectAnimator.ofFloat(target, "rotation", -10f, 10, 0);
        // Lifts the view 100 pixels up and back to translation 0.
        ObjectAnimator o_translateY = ObjectAnimator.ofFloat(target, "translationY", 0, -100f, 0);

        set.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The view turns invisible once the set ends, so the open image is seen only
                // during the bounce.
                target.hide();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });

        // The set's interpolator and duration apply to both child animators, which set neither
        // themselves.
        set.setInterpolator(new BounceInterpolator());
        set.setDuration(300);
        set.playTogether(o_rotY, o_translateY);
        set.setTarget(target);
        set.start();
        // The image is swapped just after start, so the open chest shows for the whole animation.
        target.setImageResource(R.drawable.bt_chest_open);
    }

    public void show() {
        setVisibility(VISIBLE);
        AnimatorSet set = new AnimatorSet();
        ObjectAnimator o_alphaShow = ObjectAnimator.ofFloat(this, "alpha", 0, 1f);
        o_alphaShow.setDuration(50);
        ObjectAnimator o_scaleYBig = ObjectAnimator.ofFloat(this, "scaleY", .5f, 1.2f);
        ObjectAnimator o_scaleXBig = ObjectAnimator.ofFloat(this, "scaleX", .5f, 1.2f);
        o_scaleYBig.setDuration(100);
        o_scaleXBig.setDuration(100);
        ObjectAnimator o_scaleYSmall = ObjectAnimator.ofFloat(this, "scaleY", 1.2f, 1f);
        ObjectAnimator o_scaleXSmall = ObjectAnimator.ofFloat(this, "scaleX", 1.2f, 1f);
        // The shrink starts at 100 ms, when the 100 ms grow ends. The whole pop takes 150 ms: 0.5
        // to 1.2, then 1.2 to 1.
        o_scaleYSmall.setStartDelay(100);
        o_scaleXSmall.setStartDelay(100);
        o_scaleYSmall.setDuration(50);
        o_scaleXSmall.setDuration(50);
        set.setInterpolator(new AccelerateInterpolator());
        set.playTogether(o_alphaShow, o_scaleYBig, o_scaleXBig, o_scaleYSmall, o_scaleXSmall);
        set.setTarget(this);
        set.start();
        // Resets the closed image, since runCloseAnimation leaves the open one in place.
        setImageResource(R.drawable.bt_chest_close);
    }
}
