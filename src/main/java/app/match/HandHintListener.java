/*
 * Ends the hand hint: when the animation it listens to finishes, it finds tv_hand under the root
 * view passed in, hides it and plays the platform fade_out animation on it, while start and repeat
 * events do nothing.
 */
package app.match;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import live.aha.ui.R;

final class HandHintListener implements Animation.AnimationListener {
    final View parentView;
    final Context context;

    HandHintListener(Context context, View rootView) {
        super();
        this.parentView = rootView;
        this.context = context;
    }

    @Override
    public final void onAnimationStart(Animation animation) {

    }

    @Override
    public final void onAnimationEnd(Animation animation) {
        // A missing tv_hand or any other failure here is swallowed, so the end callback never
        // throws.
        try {
            View tv = parentView.findViewById(R.id.tv_hand);
            tv.setVisibility(View.INVISIBLE);
            Animation anim = AnimationUtils.loadAnimation(context, android.R.anim.fade_out);
            tv.startAnimation(anim);
        } catch (Exception ignore){}
    }

    @Override
    public final void onAnimationRepeat(Animation animation) {

    }
}
