/*
 * Click listener whose target type depends on the mode. Mode 0 dismisses a FavouriteListDialog,
 * mode 1 dismisses an AlertDialog, and any other mode forwards the clicked view to the message
 * adapter's static dispatchClick.
 */
package app.ui;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.renlevik.plugin.voicemate.FavouriteListDialog;
import com.renlevik.plugin.voicemate.VoiceMateFragment;

public final class ClickDispatcher implements View.OnClickListener {

	public final int mode;
	public final Object target;

	/**
	 * The target must have the type its mode expects, because onClick casts it without checking.
	 */
	public ClickDispatcher(Object target, int mode) {
		this.mode = mode;
		this.target = target;
	}

	@Override
	public final void onClick(View v) {
		switch (mode) {
			case 0: {
				((FavouriteListDialog) target).dismiss();
				return;
			}
			case 1: {
				((AlertDialog) target).dismiss();
				return;
			}
			default: {
				VoiceMateFragment.MessageAdapter.dispatchClick((VoiceMateFragment.MessageAdapter) target, v);
				return;
			}
		}
	}
}
