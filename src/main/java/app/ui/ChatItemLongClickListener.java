/*
 * Long-click listener bound to one message row holder; on a long press it hands that holder to the
 * adapter's static showItemMenu.
 */
package app.ui;

import android.view.View;

import com.renlevik.plugin.voicemate.VoiceMateFragment;

public final class ChatItemLongClickListener implements View.OnLongClickListener {

	public final VoiceMateFragment.MessageAdapter presenter;
	public final VoiceMateFragment.MessageViewHolder item;

	public ChatItemLongClickListener(VoiceMateFragment.MessageAdapter presenter,
			VoiceMateFragment.MessageViewHolder item) {
		this.presenter = presenter;
		this.item = item;
	}

	@Override
	public final boolean onLongClick(View v) {
		VoiceMateFragment.MessageAdapter.showItemMenu(presenter, item);
		// Returning true marks the long press as consumed, so no ordinary click follows it.
		return true;
	}
}
