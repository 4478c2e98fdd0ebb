/*
 * When the media player finishes a clip, calls the audio player's static onStopRequested, so
 * reaching the end is handled the same way as a stop request.
 */
package app.ui;

import android.media.MediaPlayer;

import com.renlevik.plugin.voicemate.VoiceMateFragment;

public final class PlaybackCompletionListener implements MediaPlayer.OnCompletionListener {

	public final VoiceMateFragment.AudioPlayer presenter;

	public PlaybackCompletionListener(VoiceMateFragment.AudioPlayer presenter) {
		this.presenter = presenter;
	}

	@Override
	public final void onCompletion(MediaPlayer mp) {
		VoiceMateFragment.AudioPlayer.onStopRequested(presenter);
	}
}
