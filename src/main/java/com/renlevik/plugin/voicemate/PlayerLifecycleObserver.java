/*
 * Relays every lifecycle event of the observed owner to PlaybackController.onLifecycleEvent for
 * one controller. The source owner is dropped, so the controller receives only the event type.
 */
package com.renlevik.plugin.voicemate;

public final class PlayerLifecycleObserver implements androidx.lifecycle.LifecycleEventObserver {
    public final FavouriteListDialog.PlaybackController player;

    public PlayerLifecycleObserver(FavouriteListDialog.PlaybackController playbackController) {
        this.player = playbackController;
    }

    @Override
    public final void onStateChanged(androidx.lifecycle.LifecycleOwner source, androidx.lifecycle.Lifecycle.Event event) {
        FavouriteListDialog.PlaybackController.onLifecycleEvent(this.player, event);
    }
}
