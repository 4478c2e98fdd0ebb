/*
 * Forwards only a success to the wrapped callback, on the activity's UI thread and with the stored
 * key in place of the result object; other states, and calls after the activity is finishing or
 * destroyed, are dropped.
 */
package com.melrabex.chatroulette.request;

import android.app.Activity;

import call.UpdateCallback;

public final class UiCallback implements UpdateCallback {

    public final Activity activity;
    public final String key;
    public final UpdateCallback callback;

    public UiCallback(Activity activity, UpdateCallback callback, String key) {
        this.activity = activity;
        this.callback = callback;
        this.key = key;
    }

    @Override
    public final void onUpdate(final int state, final Object obj) {
        if (!activity.isDestroyed() && !activity.isFinishing()) {
            if (state == 0)
                activity.runOnUiThread(() -> callback.onUpdate(0, key));
        }
    }
}
