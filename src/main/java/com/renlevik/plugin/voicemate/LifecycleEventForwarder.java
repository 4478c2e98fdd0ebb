/*
 * Lifecycle observer that passes every event unchanged to
 * VoiceMateFragment2.VoicePlayer.onLifecycleEvent for the player it was built with; it does no
 * filtering of its own.
 */
package com.renlevik.plugin.voicemate;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

public final class LifecycleEventForwarder implements LifecycleEventObserver {

    public final VoiceMateFragment2.VoicePlayer target;

    public LifecycleEventForwarder(VoiceMateFragment2.VoicePlayer target) {
        this.target = target;
    }

    @Override
    public void onStateChanged(@NonNull LifecycleOwner source, @NonNull Lifecycle.Event event) {
        VoiceMateFragment2.VoicePlayer.onLifecycleEvent(target, event);
    }
}
