/*
 * Turns a call.UpdateCallback result code into a ToastRunnable posted on the activity's UI thread.
 * The result object is ignored, and nothing is posted once the fragment has no activity.
 */
package com.renlevik.plugin.voicemate;

import androidx.fragment.app.FragmentActivity;


public final class UpdateCallback implements call.UpdateCallback {
	public final FragmentHolder holder;
	public UpdateCallback(final FragmentHolder holder) {
		this.holder = holder;
	}
	@Override
	public final void onUpdate(final int code, final Object result) {
		final FragmentHolder holder = this.holder;
		final FragmentActivity activity = holder.getFragment().getActivity();
		if(activity == null) {
			return;
		}
		activity.runOnUiThread(new ToastRunnable(holder, code, activity));
	}
}
