package com.renlevik.plugin.voicemate;

import androidx.fragment.app.FragmentActivity;

import callback.UpdateListener;

public final class UpdateCallback implements UpdateListener {
	public final ActivityHolder holder;
	public UpdateCallback(final ActivityHolder holder) {
		this.holder = holder;
	}
	@Override
	public final void onUpdate(final int code, final Object result) {
		final ActivityHolder holder = this.holder;
		final FragmentActivity activity = holder.getFragment().getActivity();
		if(activity == null) {
			return;
		}
		activity.runOnUiThread(new ToastRunnable(holder, code, activity));
	}
}
