/*
 * Dialog click listener bound to one chat message; it passes that message and the chosen option's
 * index to the adapter's static onItemAction.
 */
package app.ui;

import android.content.DialogInterface;

import com.renlevik.plugin.voicemate.VoiceMateFragment;

public final class OptionDialogClickListener implements DialogInterface.OnClickListener {

	public final VoiceMateFragment.MessageAdapter presenter;
	public final VoiceMateFragment.ChatMessage option;

	public OptionDialogClickListener(VoiceMateFragment.MessageAdapter presenter, VoiceMateFragment.ChatMessage option) {
		this.presenter = presenter;
		this.option = option;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// For list items, which is the tapped position; for dialog buttons, it is a negative
		// button constant.
		VoiceMateFragment.MessageAdapter.onItemAction(presenter, option, which);
	}
}
