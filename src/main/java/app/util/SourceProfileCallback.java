/*
 * Used by ProfileNavigator.openProfileById for a logged-in fetch. It opens the returned user's
 * profile with the stored source when the result is 0 and the user is non-null, and otherwise does
 * nothing.
 */
package app.util;

import android.app.Activity;

import call.UserUpdateListener;
import app.effect.UserProfile;

/**
 * User-update callback that opens the profile with a given source.
 */
public final class SourceProfileCallback implements UserUpdateListener {
    public final Activity activity;
    public final int source;

    public SourceProfileCallback(Activity activity, int source) {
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
