/*
 * Update callback that ignores its code and extra. Instead it posts a DeferredAction for the
 * presenter, built with 1, to the activity's UI thread. runOnUiThread runs it immediately when
 * already on the UI thread and queues it otherwise, so the callback may arrive on any thread.
 */
package app.ui;

import android.app.Activity;

import androidx.fragment.app.FragmentActivity;

import com.renlevik.plugin.voicemate.VoiceMateFragment2;

import call.UpdateCallback;

public final class UiThreadUpdateCallback implements UpdateCallback {

	public final VoiceMateFragment2 presenter;
	public final Activity activity;

	public UiThreadUpdateCallback(VoiceMateFragment2 presenter, FragmentActivity activity) {
		this.presenter = presenter;
		this.activity = activity;
	}

	@Override
	public final void onUpdate(int code, Object extra) {
		DeferredAction task = new DeferredAction(presenter, 1);
		activity.runOnUiThread(task);
	}
}
