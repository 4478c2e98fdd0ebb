/*
 * Update callback that passes the received code to the message adapter's static showError and
 * ignores the extra object.
 */
package app.ui;

import com.renlevik.plugin.voicemate.VoiceMateFragment;

import call.UpdateCallback;

public final class PresenterUpdateCallback implements UpdateCallback {

	public final VoiceMateFragment.MessageAdapter presenter;

	public PresenterUpdateCallback(VoiceMateFragment.MessageAdapter presenter) {
		this.presenter = presenter;
	}

	@Override
	public final void onUpdate(int code, Object extra) {
		VoiceMateFragment.MessageAdapter.showError(presenter, code);
	}
}
