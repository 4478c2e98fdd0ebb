/*
 * Turns the result code of a cashout request into a toast on the view holder's activity; the obj
 * argument is never read.
 */
package com.velbetro.sayhi.chatroom;

import app.effect.PurchaseInfo;

import app.util.AppUtils;

import call.UpdateCallback;

import live.aha.ui.R;

public final class CashoutResultCallback implements UpdateCallback {
    public final CrystalCashoutActivity.CashoutViewHolder owner;
    public final PurchaseInfo item;

    public CashoutResultCallback(CrystalCashoutActivity.CashoutViewHolder vh, PurchaseInfo willRedeem) {
        owner = vh;
        this.item = willRedeem;
    }

    @Override
    public void onUpdate(int code, Object obj) {

        CrystalCashoutActivity.CashoutViewHolder vh = this.owner;

        // Code 0 is success; 19235, 103 and 213 map to network-unavailable, not-connected and
        // not-enough-crystals messages, and every other code tells the user to contact support.
        if (code == 0) {
            AppUtils.showLongToast(vh.activity, R.string.action_succeed);

        } else if (code == 19235) {
            AppUtils.showLongToast(vh.activity, R.string.error_network_not_available);
        } else if ( code == 103) {
            AppUtils.showLongToast(vh.activity, R.string.error_not_connected);
        } else if ( code == 213) {
            // The item's crystal cost is formatted into the message, so a cost of 500 appears as
            // the text "500".
            AppUtils.showLongToast(vh.activity, vh.outer.getString(R.string.show_error_crystals_not_enough,String.valueOf(this.item.crystalCost)));
        } else {
            AppUtils.showLongToast(vh.activity, R.string.contact_support);
        }

    }
}
