/*
 * Deferred action queued by ProfileNavigator.openProfileById while no user is logged in. When it
 * runs, it requests the user's data and hands it to ProfileOpenCallback, which opens the profile
 * with the stored source.
 */
package app.util;

import android.app.Activity;

import call.DoneListener;

import com.velbetro.sayhi.FriendManager;

/**
 * Requests the user's data and opens their profile once it arrives.
 */
public final class ChatOpenTask implements DoneListener {
    public final Activity activity;
    public final String userId;
    public final int source;

    public ChatOpenTask(Activity activity, int source, String userId) {
        this.activity = activity;
        this.userId   = userId;
        this.source   = source;
    }

    @Override
    public final void onDone() {
        try {
            final Activity act = activity;
            final String uid  = userId;
            final int src     = source;
            FriendManager.getInstance().requestFriend(act,
                new ProfileOpenCallback(act, src), uid);
        } catch (Exception e) {
            e.fillInStackTrace();
        }
    }
}
