/*
 * Click handler that calls GiftDialog.sendGift with the dialog given at construction, ignoring the
 * clicked view.
 */
package app.pagelist;

import android.view.View;

public final class RefreshClickListener implements View.OnClickListener {
    public final GiftDialog fragment;

    public RefreshClickListener(GiftDialog fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        GiftDialog.sendGift(this.fragment);
    }
}
