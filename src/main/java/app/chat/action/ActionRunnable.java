/*
 * Runs one of two server requests, chosen by an integer code, passing both the same activity and
 * callback.
 */
package app.chat.action;

import app.network.call.WithdrawItemRequest;

import android.app.Activity;

import call.UpdateCallback;

public final class ActionRunnable implements Runnable {
    public final int action;
    public final Activity activity;
    public final UpdateCallback callback;

    public ActionRunnable(
            final int action,
            final Activity activity,
            final UpdateCallback callback) {
        this.action = action;
        this.activity = activity;
        this.callback = callback;
    }

    @Override
    public void run() {
        // Only 0 selects the unlock request; every other value, negatives included, loads items
        // instead.
        switch (action) {
            case 0: {
                UnlockAreaRequest.requestUnlock(activity, callback);
            }
            break;

            default: {
                WithdrawItemRequest.loadItems(activity, callback);
            }
            break;
        }
    }
}
