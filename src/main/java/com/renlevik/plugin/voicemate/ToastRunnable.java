/*
 * Carries a result code to the UI thread; UpdateCallback posts kind 0 through runOnUiThread. Kind
 * 0 maps the code to a short toast. Kind 1 passes the code, loader and chat info to
 * ChatLoader.onLimitReached.
 */
package com.renlevik.plugin.voicemate;

import app.util.AppUtils;

import android.app.Activity;

import androidx.fragment.app.FragmentActivity;

import live.aha.ui.R;

/**
 * kind records which constructor was used. 0 shows a toast for an FragmentHolder, and 1 forwards
 * to ChatLoader.onRequestFailed.
 */
public final class ToastRunnable implements Runnable {
	public final int code;

	public final Object target;

	public final Object extra;

	public final int kind;

	public ToastRunnable(final FragmentHolder activityHolder, final int code, final FragmentActivity activity) {
		kind = 0;
		this.target = activityHolder;
		this.code = code;
		this.extra = activity;
	}

	public ToastRunnable(final int code, final VoiceMateFragment2.ChatLoader chatLoader,
			final int[] chatInfo) {
		this.kind = 1;
		this.target = chatLoader;
		this.extra = chatInfo;
		this.code = code;
	}

	@Override
	public final void run() {
		switch (kind) {
		case 0:
			final FragmentHolder activityHolder = (FragmentHolder) target;
			// A result that arrives after the fragment has paused is dropped rather than shown.
			if (!activityHolder.getFragment().isResumed()) {
				return;
			}
			final Activity activity = (Activity) extra;
			// Codes 0 and 103 get their own messages; every other code shows the try-later toast.
			switch (code) {
			case 0:
				AppUtils.showShortToast(activity, R.string.abuse_submitted);
				return;
			case 103:
				AppUtils.showShortToast(activity, R.string.error_not_connected);
				return;
			}
			AppUtils.showShortToast(activity, R.string.error_try_later);
			return;
		default:
			VoiceMateFragment2.ChatLoader.onLimitReached(code, (VoiceMateFragment2.ChatLoader) target, (int[]) extra);
		}
	}
}
