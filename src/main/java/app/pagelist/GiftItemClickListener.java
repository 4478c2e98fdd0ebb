/*
 * Forwards a click on a gift grid cell to GiftAdapter's static handler, passing the adapter and
 * the holder captured when the cell's holder was created.
 */
package app.pagelist;

import android.view.View;

public final class GiftItemClickListener implements View.OnClickListener
{
	public final GiftDialog.GiftAdapter adapter;
	public final GiftDialog.GiftAdapter.GiftHolder holder;
	public GiftItemClickListener (GiftDialog.GiftAdapter a, GiftDialog.GiftAdapter.GiftHolder h)
	{
		adapter = a;
		holder = h;
	}

	@Override
	public void onClick (View view)
	{
		GiftDialog.GiftAdapter.onGiftItemClick(adapter, holder);
	}
}
