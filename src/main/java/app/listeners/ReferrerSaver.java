/*
 * On status 0, stores data cast to String under "referer" in the private "rxs" preferences,
 * written asynchronously by apply. Other statuses leave the preferences untouched.
 */
package app.listeners;

import call.UpdateCallback;

import live.aha.ui.FirstTimeLoginActivity;

/**
 * Saves the received referer string into the "rxs" shared preferences.
 */
public final class ReferrerSaver implements UpdateCallback {
    public final FirstTimeLoginActivity activity;

    public ReferrerSaver(FirstTimeLoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onUpdate(int status, Object data) {
        final FirstTimeLoginActivity a = activity;
        if (status == 0) {
            a.getSharedPreferences("rxs", 0).edit().putString("referer", (String) data).apply();
        }
    }
}
