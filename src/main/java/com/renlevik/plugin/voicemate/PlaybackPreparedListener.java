/*
 * Forwards MediaPlayer's prepared callback to PlaybackController.playWhenResumed, passing the
 * stored fragment and the player that reported it is prepared.
 */
package com.renlevik.plugin.voicemate;

import android.media.MediaPlayer;

import androidx.fragment.app.Fragment;

public final class PlaybackPreparedListener implements MediaPlayer.OnPreparedListener {
    public final FavouriteListDialog.PlaybackController player;
    public final Fragment fragment;

    public PlaybackPreparedListener(Fragment fragment, FavouriteListDialog.PlaybackController playbackController) {
        this.player = playbackController;
        this.fragment = fragment;
    }

    @Override
    public final void onPrepared(MediaPlayer mediaPlayer) {
        FavouriteListDialog.PlaybackController.playWhenResumed(this.player, this.fragment, mediaPlayer);
    }
}
