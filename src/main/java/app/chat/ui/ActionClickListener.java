package app.chat.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.DialogFragment;

/**
 * Button of a dialog; kind picks what the two objects are.
 */
public final class ActionClickListener implements View.OnClickListener {
	public final Object target;
	public final Object payload;
	public final int kind;

	public ActionClickListener(Object target, Object payload, int kind) {
		this.target = target;
		this.payload = payload;
		this.kind = kind;
	}

	@Override
	public final void onClick(View v) {
		switch (kind) {
			case 0: {
				// Confirm: the dialog closes, then the host's callback goes on through dismiss().
				((Dialog) target).dismiss();
				((DialogInterface) payload).dismiss();
				return;
			}
			case 1: {
				// Decline in a hint dialog: like HintClickListener's accept, with a false flag,
				// the id (payload) goes to the parent fragment manager under "ahahintDlg".
				final DialogFragment fragment = (DialogFragment) target;
				final Bundle result = new Bundle();
				result.putString("live.aha.dt", (String) payload);
				result.putBoolean("live.aha.dt2", false);
				fragment.getParentFragmentManager().setFragmentResult("ahahintDlg", result);
				fragment.dismiss();
				return;
			}
			case 3: {
				// OK of a notice: only closes it (target is the activity that showed it).
				((Dialog) payload).dismiss();
				return;
			}
		}
	}
}
