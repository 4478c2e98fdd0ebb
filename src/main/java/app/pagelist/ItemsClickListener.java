/*
 * Click handler that passes the dialog and item list captured at construction to
 * GiftDialog.showNumPopup, ignoring the clicked view.
 */
package app.pagelist;

import android.view.View;

import java.util.ArrayList;

public final class ItemsClickListener implements View.OnClickListener {
    public final GiftDialog fragment;
    public final ArrayList items;

    public ItemsClickListener(GiftDialog fragment, ArrayList arrayList) {
        this.fragment = fragment;
        this.items = arrayList;
    }

    @Override
    public final void onClick(View view) {
        GiftDialog.showNumPopup(this.fragment, this.items);
    }
}
