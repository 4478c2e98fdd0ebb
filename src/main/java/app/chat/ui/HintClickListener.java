/*
 * When clicked, hands the stored hint text and a true flag to the parent fragment manager as a
 * fragment result under the key "ahahintDlg", then dismisses the hint dialog fragment.
 */
package app.chat.ui;

import android.os.Bundle;
import android.view.View;

public final class HintClickListener implements View.OnClickListener {
	public final ChatDialogs.MatchHintDialog fragment;
	public final String hintText;

	public HintClickListener(final ChatDialogs.MatchHintDialog fragment, final String hintText) {
		this.fragment = fragment;
		this.hintText = hintText;
	}

	@Override public final void onClick(final View v) {
		final int resultCode = ChatDialogs.MatchHintDialog.HINT_CODE;
		final Bundle result = new Bundle();
		result.putString("live.aha.dt", hintText);
		result.putBoolean("live.aha.dt2", true);
		fragment.getParentFragmentManager().setFragmentResult("ahahintDlg", result);
		fragment.dismiss();
	}
}
