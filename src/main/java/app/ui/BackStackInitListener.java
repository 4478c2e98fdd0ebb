package app.ui;

import android.os.Bundle;

import androidx.fragment.app.FragmentManager;

import com.renlevik.plugin.voicemate.VoiceMateActivity;

public final class BackStackInitListener implements FragmentManager.n_2 {

	public final VoiceMateActivity activity;

	public BackStackInitListener(VoiceMateActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void a() {
		// Each time this fires, an empty Bundle goes to the fragment manager under the "init_mute"
		// key.
		activity.getSupportFragmentManager().S0(new Bundle(), "init_mute");
	}
}
