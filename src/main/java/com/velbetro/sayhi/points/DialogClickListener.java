/*
 * A click listener that holds an offer adapter and an AlertDialog, kept as a plain Dialog. On each
 * click it passes both to the static OfferAdapter.showVipDialog, so the dialog stays bound to its
 * adapter.
 */
package com.velbetro.sayhi.points;

import android.app.Dialog;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

// Calls owner.showVipDialog with the captured dialog
public final class DialogClickListener implements View.OnClickListener {
    public final BuyPointsActivity.OfferWallFragment.OfferAdapter owner;
    public final Dialog dialog;

    public DialogClickListener(BuyPointsActivity.OfferWallFragment.OfferAdapter owner, AlertDialog dialog) {
        this.owner = owner;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        BuyPointsActivity.OfferWallFragment.OfferAdapter.showVipDialog(this.owner, this.dialog);
    }
}
