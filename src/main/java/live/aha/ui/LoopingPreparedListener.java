/*
 * Turns on looping for a MediaPlayer once it has been prepared.
 */
package live.aha.ui;

import android.media.MediaPlayer;

final class LoopingPreparedListener implements MediaPlayer.OnPreparedListener {

	@Override
	public void onPrepared(MediaPlayer mediaPlayer) {
		mediaPlayer.setLooping(true);
	}

}
