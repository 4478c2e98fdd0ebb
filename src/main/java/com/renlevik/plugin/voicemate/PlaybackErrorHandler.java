package com.renlevik.plugin.voicemate;

import android.media.MediaPlayer;

/**
 * Error listener of the mood screen's player: a clip that fails to play leaves the player IDLE, so
 * the next tap prepares it again. The error counts as handled, so no completion follows it.
 */
public final class PlaybackErrorHandler implements MediaPlayer.OnErrorListener {
    public final VoiceMateFragment2.VoicePlayer player;

    public PlaybackErrorHandler(VoiceMateFragment2.VoicePlayer player) {
        this.player = player;
    }

    @Override
    public final boolean onError(MediaPlayer mp, int what, int extra) {
        VoiceMateFragment2.VoicePlayer.setStateIdle(player);
        return true;
    }
}
