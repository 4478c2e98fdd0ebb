/*
 * Runnable that tells the adapter held by an AdapterHolderRef to rebind all rows; any exception
 * from notifyDataSetChanged is swallowed, so the posting thread keeps running.
 */
package com.velbetro.sayhi.profile;

public final class NotifyAdapterRunnable implements Runnable {

    public final ReceivedGiftsActivity.GiftAdapter.AdapterHolderRef owner;

    public NotifyAdapterRunnable(ReceivedGiftsActivity.GiftAdapter.AdapterHolderRef gCallback) {
        owner = gCallback;
    }

    @Override
    public final void run() {
        try {
            owner.adapter.notifyDataSetChanged();
        } catch (Exception e) {
            // adapter refresh failures are ignored
        }
    }
}
