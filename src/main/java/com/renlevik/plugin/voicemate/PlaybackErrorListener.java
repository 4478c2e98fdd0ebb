/*
 * A single MediaPlayer error listener that serves two player types, selected by tag.
 */
package com.renlevik.plugin.voicemate;

import android.media.MediaPlayer;

public final class PlaybackErrorListener implements MediaPlayer.OnErrorListener {
    public final int tag;
    public final Object target;

    public PlaybackErrorListener(Object target, int tag) {
        this.tag = tag;
        this.target = target;
    }

    @Override
    public final boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        int tag = this.tag;
        Object target = this.target;
        // Tag 0 casts target to PlaybackController and resets its playback state. Any other tag
        // treats target as a VoiceMateFragment AudioPlayer. Returning false reports the error as
        // unhandled, so MediaPlayer then calls its OnCompletionListener.
        switch (tag) {
            case 0 -> {
                FavouriteListDialog.PlaybackController.resetPlaybackState((FavouriteListDialog.PlaybackController) target);
                return false;
            }
            default -> {
                VoiceMateFragment.AudioPlayer.onSourceFailed((VoiceMateFragment.AudioPlayer) target);
                return false;
            }
        }
    }
}
