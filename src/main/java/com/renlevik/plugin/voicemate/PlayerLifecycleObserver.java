package com.renlevik.plugin.voicemate;

/**
 * Forwards every lifecycle event to the controller's onLifecycleEvent. The source is not used.
 */
public final class PlayerLifecycleObserver implements androidx.lifecycle.m_2 {
    public final FavouriteListDialog.PlaybackController player;

    public PlayerLifecycleObserver(FavouriteListDialog.PlaybackController playbackController) {
        this.player = playbackController;
    }

    @Override
    public final void b(androidx.lifecycle.o_2 source, androidx.lifecycle.k_2.a_2 event) {
        FavouriteListDialog.PlaybackController.onLifecycleEvent(this.player, event);
    }
}
