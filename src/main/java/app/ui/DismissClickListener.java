/*
 * Click listener that dismisses its target: a VoiceMateProfileDialog in mode 0, or an AlertDialog
 * in any other mode.
 */
package app.ui;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.renlevik.plugin.voicemate.VoiceMateProfileDialog;

public final class DismissClickListener implements View.OnClickListener {

	public final int mode;
	public final Object target;

	/**
	 * The target must match the type for its mode, or the cast in onClick fails.
	 */
	public DismissClickListener(Object target, int mode) {
		this.mode = mode;
		this.target = target;
	}

	@Override
	public final void onClick(View v) {
		switch (mode) {
			case 0: {
				((VoiceMateProfileDialog) target).dismiss();
				return;
			}
			default: {
				((AlertDialog) target).dismiss();
				return;
			}
		}
	}
}
