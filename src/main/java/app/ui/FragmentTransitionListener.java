/*
 * Fragment-result listener that, whenever a result arrives, replaces the activity's container with
 * a new VoiceMateFragment tagged chatList and records the change on the back stack. The untyped
 * activity field is cast at each use, and elsewhere it is also read as a SeekRangeViewModel.
 */
package app.ui;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import app.util.AppUtils;

import com.renlevik.plugin.voicemate.VoiceMateActivity;
import com.renlevik.plugin.voicemate.VoiceMateFragment;

import live.aha.ui.R;

public final class FragmentTransitionListener implements ConnectCallback, androidx.fragment.app.FragmentResultListener {

	public final Object activity;

	public FragmentTransitionListener(Object activity) {
		this.activity = activity;
	}

	@Override
	public final void onFragmentResult(String requestKey, Bundle result) {
		FragmentActivity host = (VoiceMateActivity) this.activity;
		int enter;
		int exit;
		// In right-to-left layouts the slide uses the right-side animations; the pop animations
		// reuse the same pair.
		if (AppUtils.isRtl(host)) {
			enter = R.anim.slide_in_right;
			exit = R.anim.slide_out_right;
		} else {
			enter = R.anim.slide_in_left;
			exit = R.anim.slide_out_left;
		}
		androidx.fragment.app.FragmentTransaction transaction = host.getSupportFragmentManager().beginTransaction();
		transaction.setCustomAnimations(enter, exit, enter, exit);
		// Because the transaction is on the back stack, pressing back returns to the fragment it
		// replaced.
		transaction.addToBackStack("custom");
		transaction.replace(live.aha.n.voicemate.R.id.container, new VoiceMateFragment(), "chatList");
		transaction.commit();
	}
}
