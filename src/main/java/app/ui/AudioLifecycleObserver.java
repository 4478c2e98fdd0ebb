/*
 * Forwards every lifecycle event of the owner it is registered on to the audio player's static
 * onLifecycleEvent handler, so the player follows the owner's state without implementing the
 * interface itself.
 */
package app.ui;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import com.renlevik.plugin.voicemate.VoiceMateFragment;

public final class AudioLifecycleObserver implements LifecycleEventObserver {

	public final VoiceMateFragment.AudioPlayer presenter;

	public AudioLifecycleObserver(VoiceMateFragment.AudioPlayer presenter) {
		this.presenter = presenter;
	}

	@Override
	public final void onStateChanged(LifecycleOwner owner, Lifecycle.Event event) {
		VoiceMateFragment.AudioPlayer.onLifecycleEvent(presenter, event);
	}
}
