/*
 * Runnable that performs one of two UI actions chosen by tag, so a single class can be posted for
 * either target type.
 */
package com.renlevik.plugin.voicemate;

import com.airbnb.lottie.LottieAnimationView;

public final class AnimationRunnable implements Runnable {
    public final int tag;
    public final Object target;

    public AnimationRunnable(Object target, int tag) {
        this.tag = tag;
        this.target = target;
    }

    @Override
    public final void run() {
        int tag = this.tag;
        Object target = this.target;
        // Tag 0 expects a ChatLoader target and calls requestMood(-2) on it. Any other tag expects
        // a MoodViewHolder whose loadingView is a LottieAnimationView, and starts that animation.
        // A target of the wrong type throws ClassCastException.
        switch (tag) {
            case 0 -> {
                VoiceMateFragment2.ChatLoader chatLoader = (VoiceMateFragment2.ChatLoader) target;
                int none = VoiceMateFragment2.NONE;
                chatLoader.requestMood(-2);
                return;
            }
            default -> {
                ((LottieAnimationView) ((VoiceMateFragment2.MoodViewHolder) target).loadingView).playAnimation();
                return;
            }
        }
    }
}
