/*
 * Keeps a SeekRangeViewModel supplied with bottom insets while a window-inset animation runs and
 * once more when it finishes.
 */
package com.renlevik.plugin.voicemate;

import android.view.View;

import app.ui.SeekRangeViewModel;

import java.util.List;

/**
 * Passes the ime (8) and navigation bar (2) bottom insets to SeekRangeViewModel.updateLeft from two
 * callbacks. The third argument is false in onEnd and true in onProgress.
 */
final class WindowInsetsAnimationCallback extends androidx.core.view.WindowInsetsAnimationCompat.Callback {
    final SeekRangeViewModel owner;
    final View view;

    WindowInsetsAnimationCallback(SeekRangeViewModel seekRangeViewModel, View view) {
        // DISPATCH_MODE_STOP stops the animation from being dispatched on to the view's children.
        super(DISPATCH_MODE_STOP);
        this.owner = seekRangeViewModel;
        this.view = view;
    }

    @Override
    public final void onEnd(androidx.core.view.WindowInsetsAnimationCompat animation) {
        // The root insets can be null while the view is detached; in that case no final update is
        // sent.
        androidx.core.view.WindowInsetsCompat insets = androidx.core.view.ViewCompat.getRootWindowInsets(this.view);
        if (insets != null) {
            owner.updateLeft(insets.getInsets(8).bottom, insets.getInsets(2).bottom, false);
        }
    }

    @Override
    public final androidx.core.view.WindowInsetsCompat onProgress(androidx.core.view.WindowInsetsCompat insets, List<androidx.core.view.WindowInsetsAnimationCompat> runningAnimations) {
        owner.updateLeft(insets.getInsets(8).bottom, insets.getInsets(2).bottom, true);
        // The insets are returned unchanged, so this callback consumes none of them.
        return insets;
    }
}
