/*
 * Runnable that, when run, clears the refreshing flag on the activity reached through the wrapped
 * gift refresh task.
 */
package com.velbetro.sayhi.profile;

public final class GiftHolderClearTask implements Runnable {

    public final ReceivedGiftsActivity.GiftRefreshTask holder;

    public GiftHolderClearTask(ReceivedGiftsActivity.GiftRefreshTask gCallback) {
        holder = gCallback;
    }

    @Override
    public final void run() {
        holder.activity.refreshing = false;
    }

}
