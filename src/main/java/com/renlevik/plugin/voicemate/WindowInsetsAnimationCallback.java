package com.renlevik.plugin.voicemate;

import android.view.View;

import app.ui.SeekRangeViewModel;

import java.util.List;

/**
 * Passes insets.f(8).d and insets.f(2).d to SeekRangeViewModel.updateLeft from two callbacks. The
 * third argument is false in b and true in d.
 */
final class WindowInsetsAnimationCallback extends androidx.core.view.k1_2.b_2 {
    final SeekRangeViewModel owner;
    final View view;

    WindowInsetsAnimationCallback(SeekRangeViewModel seekRangeViewModel, View view) {
        super();
        this.owner = seekRangeViewModel;
        this.view = view;
    }

    @Override
    public final void b() {
        androidx.core.view.l1_2 insets = androidx.core.view.r0_2.o(this.view);
        // There is nothing to pass when the view yields no insets.
        if (insets != null) {
            owner.updateLeft(insets.f(8).d, insets.f(2).d, false);
        }
    }

    @Override
    public final androidx.core.view.l1_2 d(androidx.core.view.l1_2 insets, List<androidx.core.view.k1_2> runningAnimations) {
        owner.updateLeft(insets.f(8).d, insets.f(2).d, true);
        // The insets are returned unchanged.
        return insets;
    }
}
