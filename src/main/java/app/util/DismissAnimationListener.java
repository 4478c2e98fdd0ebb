/*
 * Hides a view and dismisses its dialog once an animation finishes.
 */
package app.util;

import android.app.Dialog;
import android.view.View;
import android.view.animation.Animation;

/**
 * The end callback does not hide or dismiss directly; it posts a HideDialogTask to the view's
 * message queue, so both steps run after the callback has returned. The repeat and start callbacks
 * do nothing.
 */
final class DismissAnimationListener implements android.view.animation.Animation.AnimationListener {
    final View view;
    final Dialog dialog;

    DismissAnimationListener(View view, Dialog dialog) {
        this.view = view;
        this.dialog = dialog;
    }

    @Override
    public final void onAnimationEnd(Animation animation) {
        Dialog dialog = this.dialog;
        View view = this.view;
        view.post(new HideDialogTask(dialog, view));
    }

    @Override
    public final void onAnimationRepeat(Animation animation) {
    }

    @Override
    public final void onAnimationStart(Animation animation) {
    }
}
