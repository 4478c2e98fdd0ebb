/*
 * A Runnable that redraws the offer wall's list: it reaches the fragment's adapter through the
 * loader's owner fragment and calls notifyDataSetChanged on it. Any exception on the way is caught
 * and dropped.
 */
package com.velbetro.sayhi.points;

public final class NotifyAdapterRunnable implements Runnable {
    public final BuyPointsActivity.OfferWallFragment.OfferLoader owner;

	public NotifyAdapterRunnable(BuyPointsActivity.OfferWallFragment.OfferLoader offerLoader) {
        this.owner = offerLoader;
    }

    @Override
    public final void run() {
        BuyPointsActivity.OfferWallFragment.OfferLoader loader = this.owner;
        try {
            // Refresh the fragment's adapter
            BuyPointsActivity.OfferWallFragment.getOfferAdapter(loader.owner).notifyDataSetChanged();
        } catch (Exception e) {
            // ignored
        }
    }
}
