/*
 * On every back stack change in the activity's fragment manager, posts an empty fragment result
 * under the key init_mute, so any listener registered for that key is notified each time.
 */
package app.ui;

import android.os.Bundle;

import androidx.fragment.app.FragmentManager;

import com.renlevik.plugin.voicemate.VoiceMateActivity;

public final class BackStackInitListener implements FragmentManager.OnBackStackChangedListener {

	public final VoiceMateActivity activity;

	public BackStackInitListener(VoiceMateActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onBackStackChanged() {
		activity.getSupportFragmentManager().setFragmentResult("init_mute", new Bundle());
	}
}
