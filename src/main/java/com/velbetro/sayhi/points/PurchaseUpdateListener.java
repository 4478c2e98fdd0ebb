/*
 * An UpdateCallback adapter: each onUpdate passes its code and payload, together with the captured
 * loader and activity, to the static OfferLoader.handleOffers. It keeps no state beyond those two
 * references.
 */
package com.velbetro.sayhi.points;

import android.app.Activity;

import androidx.fragment.app.FragmentActivity;

import call.UpdateCallback;

public final class PurchaseUpdateListener implements UpdateCallback {
    public final BuyPointsActivity.OfferWallFragment.OfferLoader owner;
    public final Activity activity;

    public PurchaseUpdateListener(BuyPointsActivity.OfferWallFragment.OfferLoader loader, FragmentActivity act) {
        this.owner = loader;
        this.activity = act;
    }

    @Override
    public final void onUpdate(int what, Object obj) {
        BuyPointsActivity.OfferWallFragment.OfferLoader.handleOffers(this.owner, this.activity, what, obj);
    }
}
