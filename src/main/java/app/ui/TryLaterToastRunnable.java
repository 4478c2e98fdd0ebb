/*
 * Runnable that shows a short try-later error toast on the given activity whenever it is run.
 */
package app.ui;

import android.app.Activity;

import androidx.fragment.app.FragmentActivity;

import app.util.AppUtils;

import live.aha.ui.R;

public final class TryLaterToastRunnable implements Runnable {

	public final Activity activity;

	public TryLaterToastRunnable(FragmentActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		AppUtils.showShortToast(activity, R.string.error_try_later);
	}
}
