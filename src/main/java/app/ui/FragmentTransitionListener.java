package app.ui;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import app.util.AppUtils;

import com.renlevik.plugin.voicemate.VoiceMateActivity;
import com.renlevik.plugin.voicemate.VoiceMateFragment;

import live.aha.ui.R;

public final class FragmentTransitionListener implements ConnectCallback, androidx.fragment.app.e0_2 {

	public final Object activity;

	public FragmentTransitionListener(Object activity) {
		this.activity = activity;
	}

	@Override
	public final void d(Bundle result, String requestKey) {
		FragmentActivity host = (VoiceMateActivity) this.activity;
		int enter;
		int exit;
		// Right-to-left layouts use the mirrored slide pair. The same pair serves the enter and
		// pop animations.
		if (AppUtils.isRtl(host)) {
			enter = R.anim.slide_in_right;
			exit = R.anim.slide_out_right;
		} else {
			enter = R.anim.slide_in_left;
			exit = R.anim.slide_out_left;
		}
		androidx.fragment.app.h0_2 transaction = host.getSupportFragmentManager().n();
		transaction.p(enter, exit, enter, exit);
		transaction.f("custom");
		// Each call creates a new VoiceMateFragment tagged "chatList" for the container view.
		transaction.o(live.aha.n.voicemate.R.id.container, new VoiceMateFragment(), "chatList");
		transaction.g();
	}
}
