/*
 * Runnable that turns an error code into a toast on the given activity; code 0 shows nothing.
 */
package app.ui;

import android.app.Activity;

import androidx.fragment.app.FragmentActivity;

import app.util.AppUtils;

import com.renlevik.plugin.voicemate.VoiceMateHelper;

import live.aha.ui.R;

public final class ErrorToastRunnable implements Runnable {

	public final int code;
	public final Activity activity;

	public ErrorToastRunnable(FragmentActivity activity, int code) {
		this.code = code;
		this.activity = activity;
	}

	@Override
	public final void run() {
		if (code != 0) {
			// Codes 103, 122 and 1013 each have their own message, and any other nonzero code gets
			// the generic invalid message.
			if (code == 103) {
				AppUtils.showShortToast(activity, R.string.error_not_connected);
			} else if (code == 122) {
				AppUtils.showLongToast(activity, live.aha.n.voicemate.R.string.voice_mate_daily_limit_reached);
				// After the daily-limit toast, code 122 also opens the VIP dialog; the
				// constructor's parameter type guarantees this cast succeeds.
				VoiceMateHelper.showVipDialog((FragmentActivity) activity);
			} else if (code == 1013) {
				AppUtils.showShortToast(activity, R.string.error_msg_too_long);
			} else {
				AppUtils.showShortToast(activity, R.string.error_invalid);
			}
		}
	}
}
