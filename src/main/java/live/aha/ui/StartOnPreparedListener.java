package live.aha.ui;

import android.media.MediaPlayer;

/** A helper class to start the playback when the media player has prepared the video. */
final class StartOnPreparedListener implements MediaPlayer.OnPreparedListener {
    /**
     * Starts at once with no seek or user action.
     */
    @Override
    public final void onPrepared(MediaPlayer vp) {
        vp.start();
    }

    public StartOnPreparedListener() {
    }
}
