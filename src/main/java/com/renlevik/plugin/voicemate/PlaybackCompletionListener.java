/*
 * Forwards MediaPlayer completion to the static PlaybackController.resetPlayback for the
 * controller given at construction. The MediaPlayer argument itself is not used.
 */
package com.renlevik.plugin.voicemate;

import android.media.MediaPlayer;

public final class PlaybackCompletionListener implements MediaPlayer.OnCompletionListener {
    public final FavouriteListDialog.PlaybackController player;

    public PlaybackCompletionListener(FavouriteListDialog.PlaybackController playbackController) {
        this.player = playbackController;
    }

    @Override
    public final void onCompletion(MediaPlayer mediaPlayer) {
        FavouriteListDialog.PlaybackController.resetPlayback(this.player);
    }
}
