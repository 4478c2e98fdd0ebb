/*
 * A Runnable that first stops the fragment's swipe-refresh spinner and then redraws its offer
 * list. Both steps share one try block, so if the first throws, the adapter is not notified and
 * the exception is dropped.
 */
package com.velbetro.sayhi.points;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

public final class RefreshListRunnable implements Runnable {
    public final BuyPointsActivity.OfferWallFragment owner;

	public RefreshListRunnable(BuyPointsActivity.OfferWallFragment fragment) {
        this.owner = fragment;
    }

    @Override
    public final void run() {
        BuyPointsActivity.OfferWallFragment fragment = owner;
        try {
            SwipeRefreshLayout layout = BuyPointsActivity.OfferWallFragment.getRefreshLayout(fragment);
            layout.setRefreshing(false);

            BuyPointsActivity.OfferWallFragment.getOfferAdapter(fragment).notifyDataSetChanged();
        } catch (Exception e) {
            // ignored
        }
    }
}
