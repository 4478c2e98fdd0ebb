/*
 * Syncs the user's friend list from the server into local storage. sync checks the network and the
 * login, then sets a shared syncing flag under the object's lock so that only one sync runs at a
 * time, and runs the work on the session executor. fetchAndStore makes the request. With
 * isTestOnly it saves the returned profiles right away. Otherwise it loads known users locally and
 * asks FriendManager for the rest, and onContactsResolved then finishes the job. Every path that
 * ends a sync reports a code to the callback and clears syncing, so later syncs can start.
 */
package app.util;

import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.concurrent.ExecutorService;

import call.UpdateCallback;
import app.effect.UserProfile;

import app.effect.AvatarCache;

import app.chat.ChatMessageUtils;
import app.chat.UserPrefs;
import app.chat.action.ResultDispatchRunnable;

import com.melrabex.chatroulette.request.ContactsRequest;
import com.velbetro.sayhi.ChatDataHelper;
import com.velbetro.sayhi.FriendManager;
import com.velbetro.sayhi.ResultCallback;
import com.velbetro.sayhi.SessionManager;

import live.aha.ui.TrackingInstant;

import org.json.JSONArray;
import org.json.JSONObject;

public final class FriendSyncManager {
    /**
     * Set only inside sync's synchronized block. Cleared by whichever path completes or fails the
     * sync. Volatile so that executor and callback threads see the clear.
     */
    private volatile boolean syncing;

    /**
     * When linkErr is not 0, the callback receives that code as it is. When an exception is thrown
     * before completion is handed off, the callback receives 195.
     */
    public static void fetchAndStore(FriendSyncManager syncManager, final Context applicationContext, final boolean isTestOnly, final UpdateCallback c) {
        boolean handedOff = false;
        try {
            final ContactsRequest request = new ContactsRequest(applicationContext, isTestOnly, SessionManager.userId);
            // The test-only mode reads the response through getJSONResult, while the normal mode
            // uses executeRequest. Both return 0 on success.
            int linkErr = isTestOnly ? request.getJSONResult() : request.executeRequest();
            var pids =new ArrayList<String>();
            if (linkErr == 0) {
                final JSONObject response = request.jsonResponse;
                if (isTestOnly) {
                    {
                        // In test-only mode, "l" holds the friend ids. request.getItems() supplies
                        // the full profiles, and each one is saved together with a session record
                        // stamped with the same time.
                        final JSONArray jsonFriendIds = response.getJSONArray("l");
                        for (int i = 0, friendSize = jsonFriendIds.length(); i < friendSize; ++i) {
                            pids.add(jsonFriendIds.getString(i));
                        }
                        final var friendsList = request.getItems();
                        final int n = friendsList.size();
                        final var now = System.currentTimeMillis();
                        for (int i = 0; i < n; ++i) {
                            var profile = (UserProfile) friendsList.get(i);
                            ChatDataHelper.saveUser(applicationContext.getContentResolver(), profile);
                            ChatDataHelper.saveSessionRecord(applicationContext, profile, 0, now);
                        }
                    }
                    // "j" is the join time. It is stored in SessionManager, and a sync key derived
                    // from it is written to UserPrefs. onContactsResolved does the same on the
                    // normal path.
                    long joinTime = response.getLong("j");
                    SessionManager.joinTime=joinTime;
                    UserPrefs.setSyncKey(applicationContext,ChatMessageUtils.getMessageTypeBits(joinTime));
                    if (c != null) {
                        c.onUpdate(linkErr, null);
                    }
                    syncManager.syncing = false;
                    handedOff = true;
                } else {
                    // In normal mode, "d" lists the friend ids. Ids already stored locally go into
                    // knownUsers, and only unknown ones are sent to fetchFriendsInfo. When "d" is
                    // absent, pids stays empty.
                    final ContentResolver contentResolver = applicationContext.getContentResolver();
                    var namesToFetch = new ArrayList<String>();
                    var knownUsers = new HashMap<String, UserProfile>();
                    if (response.has("d")) {
                        JSONArray arr = response.getJSONArray("d");
                        for (int i = 0, n = arr.length(); i < n; ++i) {
                            var key = arr.getString(i);
                            pids.add(key);
                            final var fUser = ChatDataHelper.loadUser(contentResolver, key);
                            if (fUser == null) {
                                namesToFetch.add(key);
                            } else {
                                knownUsers.put(fUser.userId, fUser);
                            }
                        }
                    }
                    FriendManager.fetchFriendsInfo(applicationContext,
                            namesToFetch,
                            (linkErr1, items) -> onContactsResolved(syncManager, knownUsers, pids, applicationContext, response, c, linkErr1, items));
                    // From here on, completion belongs to onContactsResolved, so a later exception
                    // here must not report a second result.
                    handedOff = true;
                }
                {
                    // ids reported with status 3 are remembered in preferences
                    final JSONArray status = request.jsonResponse.getJSONArray("st");
                    // Runs in both modes right after the request, without waiting for
                    // fetchFriendsInfo. "st" entries match pids by index, so an "st" longer than
                    // the id list throws; that error is only logged, as completion is already
                    // reported or handed off.
                    int i = 0;
                    for (int N = status.length(); i < N; i++) {
                        if (status.getInt(i) == 3) {
                            AvatarCache.pendingKeys.add(pids.get(i));
                        }
                    }
                    // pendingKeys is a static set that is never cleared here, so ids from earlier
                    // syncs stay in it. The whole set is written each time, as a JSON array string
                    // under "haveME" in preferences "rxs".
                    HashSet<String> k = AvatarCache.pendingKeys;
                    if (k.size() > 0) {
                        SharedPreferences ph = applicationContext.getSharedPreferences("rxs", 0);
                        final var newStr = new JSONArray();
                        for (String key : k) {
                            newStr.put(key);
                        }
                        ph.edit().putString("haveME", newStr.toString()).apply();
                    }
                }
            } else {
                // A request error ends the sync at once, with no parsing of the response.
                handedOff = true;
                syncManager.syncing = false;
                if (c != null) {
                    c.onUpdate(linkErr, null);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // A failure before completion is reported or handed off reports code 195 and clears
            // the flag so a later sync can start.
            if (!handedOff) {
                if (c != null) {
                    c.onUpdate(195, null);
                }
                syncManager.syncing = false;
            }
        }
    }

    /**
     * Completes the normal-mode sync after friend info arrives. On err 0, the fetched profiles are
     * merged into knownUsers, and a session record is saved for every id in allIds in the server's
     * order. The join time and sync key are then stored. Whether err is 0 or not, the callback
     * gets err and syncing is cleared. Any exception reports 195 instead.
     */
    public static void onContactsResolved(FriendSyncManager syncManager, HashMap<String, UserProfile> knownUsers, ArrayList<String> allIds, Context applicationContext, JSONObject response, UpdateCallback c, int err, ArrayList<?> fetchedNames) {
        try {
            if (err == 0) {
                var fetchedUsers = knownUsers;
                // Elements of fetchedNames are cast to UserProfile, so the list must hold profiles
                // when err is 0.
                var newUsers = (ArrayList<UserProfile>) fetchedNames;
                final var now = System.currentTimeMillis();
                for (int i = 0, n = newUsers.size(); i < n; ++i) {
                    var user = newUsers.get(i);
                    fetchedUsers.put(user.userId, user);
                }
                for (int i = 0, n = allIds.size(); i < n; ++i) {
                    ChatDataHelper.saveSessionRecord(applicationContext, fetchedUsers.get(allIds.get(i)), 0, now);
                }

                long joinTime = response.getLong("j");
                SessionManager.joinTime=joinTime;
                UserPrefs.setSyncKey(applicationContext,ChatMessageUtils.getMessageTypeBits(joinTime));
            }
            if(c!=null) {
                c.onUpdate(err, null);
            }
            syncManager.syncing = false;
        }catch (Exception e) {
            e.printStackTrace();
            syncManager.syncing = false;
            if (c != null) {
                c.onUpdate(195, null);
            }
        }

    }

    /**
     * Lazy creation with no locking. The first caller creates the instance, with syncing starting
     * false.
     */
    public static FriendSyncManager getInstance() {
        if (instance == null) {
            instance = new FriendSyncManager();
            instance.syncing = false;
        }
        return instance;
    }

    private static FriendSyncManager instance;

    /**
     * Error codes reach the callback in this order: 19235 when there is no network, then 103 when
     * the user is not logged in. A call made while a sync is already running returns without
     * calling the callback at all.
     */
    public final void sync(final Context context, final boolean isTestOnly, final ResultCallback callback) {
        if (!AppUtils.isNetworkConnected(context)) {
            if (callback != null) {
                callback.onUpdate(19235, null);
            }
            return;
        }
        ExecutorService service = SessionManager.executor;
        if (!TrackingInstant.isLoggedIn()) {
            if (callback != null) {
                callback.onUpdate(103, null);
            }
            return;
        }
        // The check and the set happen together under the lock, so two concurrent callers cannot
        // both start a sync.
        synchronized (this) {
            if (syncing) {
                return;
            }
            syncing = true;
        }
        SessionManager.executor.execute(new ResultDispatchRunnable(this,context, isTestOnly, callback));
    }
}
