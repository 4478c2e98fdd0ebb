package app.util;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;

/**
 * Takes the animated view out of its root when the animation ends; the removal is posted, since a
 * view can't be removed from inside its own animation callback.
 */
final class RemoveViewListener implements Animation.AnimationListener {
    final ViewGroup root;
    final View view;

    RemoveViewListener(ViewGroup root, View view) {
        this.root = root;
        this.view = view;
    }

    @Override
    public final void onAnimationEnd(Animation animation) {
        root.post(() -> root.removeView(view));
    }

    @Override
    public final void onAnimationRepeat(Animation animation) {
    }

    @Override
    public final void onAnimationStart(Animation animation) {
    }
}
