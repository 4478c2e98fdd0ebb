/*
 * Opens the fetched user's profile with the stored source, but only when the result code is 0 and
 * a profile arrived; other results are dropped without notice.
 */
package app.util;

import android.app.Activity;

import call.UserUpdateListener;
import app.effect.UserProfile;

/**
 * Opens a profile activity from a user-update callback.
 */
public final class ProfileOpenCallback implements UserUpdateListener {
    public final Activity activity;
    public final int source;

    public ProfileOpenCallback(Activity activity, int source) {
        this.activity = activity;
        this.source   = source;
    }

    @Override
    public final void onUserUpdate(int result, UserProfile user) {
        if (result == 0 && user != null) {
            ProfileNavigator.openProfileWithSource(activity, user, source);
        }
    }
}
