/*
 * Click listener for a gift row. It forwards the tap to GiftAdapter.onItemClick with the adapter
 * and holder captured when the row was created.
 */
package call;

import android.view.View;

public final class GiftClickListener implements View.OnClickListener {

	public final ChatPanel.GiftAdapter adapter;
	public final ChatPanel.GiftViewHolder holder;
	public GiftClickListener(final ChatPanel.GiftAdapter adapter, final ChatPanel.GiftViewHolder holder) {
		this.adapter = adapter;
		this.holder = holder;
	}
	
	/** View v is the item view of the GiftViewHolder */
	@Override
	public final void onClick(final View v) {
		ChatPanel.GiftAdapter.onItemClick(adapter, holder);
	}
}
