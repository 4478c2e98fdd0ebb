/*
 * Forwards a click on a row of the gift-count popup to NumberAdapter's static handler, passing the
 * adapter and the holder so the handler can read that row's current position.
 */
package app.pagelist;

import android.view.View;

public final class  NumberClickListener implements View.OnClickListener
{
	public final GiftDialog.NumberAdapter adapter;
	public final GiftDialog.NumberAdapter.NumberHolder holder;

	public NumberClickListener (GiftDialog.NumberAdapter adapter, GiftDialog.NumberAdapter.NumberHolder numberHolder)
	{
		this.adapter = adapter;
		holder = numberHolder;
	}

	@Override
	public void onClick (View view)
	{
		GiftDialog.NumberAdapter.onNumberItemClick(adapter, holder);
	}
}
