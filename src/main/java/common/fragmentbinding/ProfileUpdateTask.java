package common.fragmentbinding;

import android.app.Activity;

import com.melrabex.chatroulette.request.GiftListRequest;

import call.UpdateCallback;

/**
 * Background load for a profile page. Kind 3 loads the next page of the received-gifts list
 * (GiftListRequest) and reports it to the callback.
 */
public final class ProfileUpdateTask implements Runnable {
    public final int kind;
    public final Activity activity;
    public final UpdateCallback callback;

    public ProfileUpdateTask(int kind, Activity activity, UpdateCallback callback) {
        this.kind = kind;
        this.activity = activity;
        this.callback = callback;
    }

    @Override
    public void run() {
        GiftListRequest.loadMoreGifts(activity, callback);
    }
}
