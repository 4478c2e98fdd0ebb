package com.renlevik.plugin.voicemate;

import android.media.MediaPlayer;

/**
 * Completion listener of the mood screen's player: a clip that played to its end leaves the player
 * COMPLETE, so the play button replays it from the start.
 */
public final class PlaybackCompletionAction implements MediaPlayer.OnCompletionListener {
    public final VoiceMateFragment2.VoicePlayer player;

    public PlaybackCompletionAction(VoiceMateFragment2.VoicePlayer player) {
        this.player = player;
    }

    @Override
    public final void onCompletion(MediaPlayer mp) {
        VoiceMateFragment2.VoicePlayer.setStateSeekable(player);
    }
}
