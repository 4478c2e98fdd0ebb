/*
 * Forwards a click on a mood row to the static MoodAdapter.onItemClicked, passing the adapter and
 * the row's view holder captured at construction.
 */
package com.renlevik.plugin.voicemate;

import android.view.View;

public final class ItemClickListener implements View.OnClickListener {
	public final VoiceMateFragment2.MoodAdapter item;
	public final VoiceMateFragment2.MoodViewHolder owner;

	public ItemClickListener(final VoiceMateFragment2.MoodAdapter item, final VoiceMateFragment2.MoodViewHolder owner) {
		this.item = item;
		this.owner = owner;
	}

	@Override
	public final void onClick(final View view) {
		VoiceMateFragment2.MoodAdapter.onItemClicked(item, owner);
	}
}
