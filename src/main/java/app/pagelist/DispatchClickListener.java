/*
 * Routes a click to one of two GiftDialog static handlers, chosen by the type code given at
 * construction. It casts the two stored objects to the types that handler expects.
 */
package app.pagelist;

import android.view.View;
import android.widget.LinearLayout;

public final class DispatchClickListener implements View.OnClickListener
{
	static final int TYPE_USER_ITEM_CLICK = 0;
	static final int TYPE_SHOW_PEOPLE_POPWIN = 1;
	public final int type;
	public final Object cdl;
	public final Object p;

	public DispatchClickListener (int t, Object cdl, Object p)
	{
		this.type = t;
		this.cdl = cdl;
		this.p = p;
	}

	@Override
	public void onClick (View v)
	{
		// Only code 0 picks the user-row handler; every other code, 1 included, opens the people
		// popup.
		switch (type) {
			case TYPE_USER_ITEM_CLICK:
				GiftDialog.UserAdapter.onUserItemClick((GiftDialog.UserAdapter) cdl, (GiftDialog.UserAdapter.UserHolder) p);
				break;
			default:
				GiftDialog.showPeoplePopup((GiftDialog) cdl, (LinearLayout) p);
				break;
		}
	}
}
