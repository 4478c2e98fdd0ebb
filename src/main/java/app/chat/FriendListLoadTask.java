/*
 * Fetches online status for the given ids with OnlineStatusRequest. On result 0 each returned
 * UserProfile is put in SessionManager.trackingMap, saved as a user and as a session record, and
 * appended to the caller's list, and then 0 is reported with that list. On any other result the
 * list is passed back unchanged with the request code. Exceptions from the listener are swallowed
 * on both paths; those from the request or the saves propagate out of run().
 */
package app.chat;

import android.content.ContentResolver;
import android.content.Context;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.HashSet;

import call.ListUpdateListener;
import app.effect.UserProfile;
import com.melrabex.chatroulette.request.OnlineStatusRequest;
import com.velbetro.sayhi.ChatDataHelper;
import com.velbetro.sayhi.SessionManager;

public final class FriendListLoadTask implements Runnable {
    public final HashSet ids;
    public final Context context;
    /**
     * The caller's list is filled in place and is the same object handed to the listener, so
     * existing entries stay ahead of the new ones.
     */
    public final ArrayList list;
    public final ListUpdateListener callback;

    public FriendListLoadTask(
            @NonNull HashSet ids,
            @NonNull Context context,
            @NonNull ArrayList list,
            @NonNull ListUpdateListener callback) {
        this.ids = ids;
        this.context = context;
        this.list = list;
        this.callback = callback;
    }

    @Override
    public void run() {
        final var trackingMap = this.ids;
        final var context = this.context;
        final var list = this.list;
        final var callback = this.callback;
        final OnlineStatusRequest onlineRequest = new OnlineStatusRequest(trackingMap);
        final int rt = onlineRequest.getJSONResult();
        if (rt == 0) {
            final ArrayList<UserProfile> friends = onlineRequest.getItems();
            final ContentResolver cr = context.getContentResolver();
            for (final UserProfile u : friends) {
                // trackingMap is keyed by userId, so a repeated id replaces the earlier profile
                // there while list still gets both entries.
                SessionManager.trackingMap.put(u.userId, u);
                ChatDataHelper.saveUser(cr, (u));

                ChatDataHelper.saveSessionRecord(context, (u), -1, System.currentTimeMillis());
                list.add(u);
            }

            try {
                callback.onListUpdate(0, list);
            } catch (Exception ignore) {
            }
        } else {
            try {
                callback.onListUpdate(rt, list);
            } catch (Exception e) {
            }
        }
    }
}
