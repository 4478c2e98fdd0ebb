/*
 * Fetches and caches user profiles and like-id lists, and checks friend, message and block actions
 * before handing them to tasks on SessionManager.executor. Activities queue profile refreshes into
 * pendingIds, and a handler collects them into one batch 300 ms after the last request, then gives
 * the ids to a ProfileLoadTask. fetchAndCacheFriends stores each returned profile in
 * SessionManager.trackingMap, the user table and the session record, then calls the listeners
 * registered per activity class. Single-id fetches share pendingIds, so one id is never requested
 * twice at once. Like ids are kept in append-only lists that are paged by offset, with one flag
 * per type to stop overlapping fetches. addFriend and sendFriendRequest run the sync key, id,
 * existing record, network and login checks in order, and report the first failure to the callback
 * as a numeric code.
 */
package com.velbetro.sayhi;

import app.chat.AvatarDownloadTask;
import app.chat.ChatPrefs;
import app.chat.FriendListLoadTask;
import app.chat.ProfileFetchTask;
import app.chat.RatePromptDismissTask;
import app.chat.StringResultListener;
import app.chat.UserPrefs;
import app.chat.action.GetZanRequest;
import app.effect.RequestTask;
import app.effect.UserProfile;
import app.util.AppUtils;
import app.util.FriendSyncManager;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import task.ProfileLoadTask;

import com.melrabex.chatroulette.request.ArrayRequest;
import com.melrabex.chatroulette.request.JsonRequest;
import com.melrabex.chatroulette.request.OnlineStatusRequest;
import com.melrabex.chatroulette.request.TaskRunnable;

import call.ListUpdateListener;
import call.UpdateCallback;
import call.UserUpdateListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.concurrent.ConcurrentHashMap;

import live.aha.ui.R;
import live.aha.ui.TrackingInstant;

import org.json.JSONArray;

public final class FriendManager {

    /**
     * Ids waiting for a profile fetch, shared by requestFriend, queueRefresh, the batch handler
     * and fetchAndCacheFriend. The set is concurrent so these callers can add and remove ids from
     * different threads.
     */
    private final Set<String> pendingIds = Collections.newSetFromMap(new ConcurrentHashMap<>());
    /**
     * Keyed by the activity's simple class name, so each activity class has one listener and a
     * later queueRefresh from the same class replaces it. Each listener is removed once a batch
     * result is delivered to it, so a listener hears at most one batch.
     */
    private final ConcurrentHashMap<String, UserUpdateListener> callbacksByActivity = new ConcurrentHashMap<>();
    /**
     * queueRefresh never fetches these ids again, and this class never removes them.
     */
    private final Set<String> removedIds = Collections.newSetFromMap(new ConcurrentHashMap<>()); // ids the server returned no profile for
    /**
     * Every constructor call sets this, so getInstance returns the FriendManager built most
     * recently.
     */
    public static FriendManager instance;


    protected FriendManager() {
        instance = this;
    }


    /**
     * The first scheduleBatchFetch call creates this. The no-argument Handler constructor ties it
     * to that thread's Looper, so the first call must come from a thread that has one.
     */
    private Handler handler;

    // batches pending ids and fetches them shortly after the last request
    private void scheduleBatchFetch(Context appContext) {
        if (handler == null) {
            // The handler is built only once, so every later batch uses the appContext captured on
            // the first call.
            handler = new Handler() {
                @Override
                public void handleMessage(final Message message) {
                    if (message.what == 1966) {
                        // Copying and then clearing gives the task its own set of ids, including
                        // any that requestFriend added. Ids that arrive after this start a fresh
                        // batch.
                        final ArrayList<String> ids = new ArrayList<>(getPendingIds(FriendManager.this));
                        getPendingIds(FriendManager.this).clear();
                        if (ids.size() > 0) {
                            try {
                                HashSet<String> idSet = new HashSet<>(ids);
                                SessionManager.executor.execute(new ProfileLoadTask(FriendManager.this, idSet, appContext, 2));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            };
            handler.sendEmptyMessageDelayed(1966, 300);
        } else {
            // Removing the queued message before posting it again restarts the 300 ms wait.
            // Refreshes at 0, 200 and 400 ms produce one fetch at about 700 ms.
            handler.removeMessages(1966);
            handler.sendEmptyMessageDelayed(1966, 300);
        }
    }

    public static boolean isResultOk(final Context context, final int result) {
        final int offset = result - UserPrefs.getSyncKey(context);
        // offset is result minus the stored sync key. With a key of 40, only 41 (offset 1) or 25
        // (offset -15) pass. Any other value, say 50, deletes the record, starts
        // FriendSyncManager.sync and returns false.
        if (offset == 1 || offset == -15) return true;
        ChatDataHelper.deleteRecord(context, null);
        FriendSyncManager.getInstance().sync(context, false, null);
        return false;
    }


    /**
     * Changes the ids set it is given: ids that get a profile back are removed, and the ids left
     * over go to removedIds. Every listener registered when the request starts is called once, with
     * 0 on success or the server result otherwise, and then removed from the map unless a later
     * queueRefresh has replaced it. Exceptions from a listener are ignored so the other listeners
     * are still called.
     */
    public static void fetchAndCacheFriends(FriendManager friendManager, HashSet<String> ids, Context context) {
        final ConcurrentHashMap<String, UserUpdateListener> callbacks = friendManager.callbacksByActivity;
        // Listeners registered while the request runs wait for the batch of their own ids.
        final HashMap<String, UserUpdateListener> registered = new HashMap<>(callbacks);
        final ArrayRequest<UserProfile> r = new OnlineStatusRequest(ids);
        // On a non-zero result nothing is cached, and each listener gets that result code instead.
        final int result = r.getJSONResult();
        if (result == 0) {
            ArrayList<UserProfile> m = r.getItems();
            final ContentResolver resolver = context.getContentResolver();
            // Each returned profile is written to the memory map, the user table and the session
            // record, and its id is struck from ids, so only unanswered ids remain.
            for (UserProfile ud : m) {
                SessionManager.trackingMap.put(ud.userId, ud);
                // update DB
                ChatDataHelper.saveUser(resolver, ud);

                // update sessions
                ChatDataHelper.saveSessionRecord(context, ud, -1, System.currentTimeMillis());
                ids.remove(ud.userId);
            }
            if (ids.size() > 0) {
                friendManager.removedIds.addAll(ids);
            }
            for (Map.Entry<String, UserUpdateListener> en : registered.entrySet()) {
                try {
                    en.getValue().onUserUpdate(0, null);
                } catch (Exception ignore) {
                }
                callbacks.remove(en.getKey(), en.getValue());
            }
        } else {
            for (Map.Entry<String, UserUpdateListener> en : registered.entrySet()) {
                try {
                    en.getValue().onUserUpdate(result, null);
                } catch (Exception ignore) {
                }
                callbacks.remove(en.getKey(), en.getValue());
            }
        }
    }

    public static void fetchAndCacheFriend(FriendManager friendManager, String id, Context context, UserUpdateListener listener) {
        try {
            HashSet<String> ids = new HashSet<>();
            ids.add(id);
            // The single-id request uses the same OnlineStatusRequest as the batch path.
            ArrayRequest<UserProfile> r = new OnlineStatusRequest(ids);
            if (r.getJSONResult() == 0) {
                ArrayList<UserProfile> m = r.getItems();
                for (UserProfile ud : m) {
                    SessionManager.trackingMap.put(ud.userId, ud);
                    // update DB
                    ContentResolver resolver = context.getContentResolver();
                    ChatDataHelper.saveUser(resolver, ud);

                    // update sessions
                    ChatDataHelper.saveSessionRecord(context, ud, -1, System.currentTimeMillis());
                    // The listener is called only for a profile that was stored. On a non-zero
                    // result, an empty reply or an exception, it hears nothing.
                    if (listener != null) {
                        try {
                            listener.onUserUpdate(0, ud);
                        } catch (Exception ignore) {
                        }
                    }
                    // The break ends the loop after the first profile, so any further profiles are
                    // ignored.
                    break;
                }
            }
        } catch (Exception e) {
            e.getMessage();
            e.printStackTrace();
        } finally {
            // Because this runs in finally, the id is freed even when the fetch fails, so
            // requestFriend accepts it again.
            friendManager.pendingIds.remove(id);
        }
    }

    /**
     * Returns the user from the in-memory tracking map, else from {@link TrackingInstant}.
     */
    public static UserProfile getCachedFriend(ContentResolver resolver, String id) {
        try {
            ConcurrentHashMap<String, UserProfile> tracking = SessionManager.trackingMap;
            // A hit in the memory map skips the TrackingInstant lookup. Any exception gives null.
            if (tracking.containsKey(id)) return tracking.get(id);
            return TrackingInstant.findCachedUser(resolver, id, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static UserProfile getFriendFromDb(Context context, String id) {
        try {
            // Any exception is printed and the method returns null.
            return TrackingInstant.getUser(context, id);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public final void requestFriendUpdate(Context context, String id, String statusString, boolean isOnline) {
        try {
            // When logged out or offline this returns quietly and reports nothing to the caller.
            if (!TrackingInstant.isLoggedIn() || !AppUtils.isNetworkConnected(context)) return;
            SessionManager.executor.execute(new RatePromptDismissTask(this, id, isOnline, statusString, context));
        } catch (Exception e) {
            e.getMessage();
            e.printStackTrace();
        }
    }

    /**
     * Returns the shared instance, creating it if needed.
     *
     * @return the shared FriendManager
     */
    public static FriendManager getInstance() {
        if (instance == null) {
            instance = new FriendManager();
        }
        return instance;
    }


    public static String getCurrentUserId() {
        // Returns an empty string, never null, when SessionManager.userId is null or empty.
        if (SessionManager.userId != null && SessionManager.userId.length() > 0) {
            return SessionManager.userId;
        }
        return "";
    }

    public static boolean hasUnreadItems(Context context) {
        try {
            SessionManager instance = SessionManager.getInstance(context);
            // True while the chat session is active or SessionManager is polling. False otherwise,
            // and also when getting the instance throws.
            return instance.chatSession.isActive() || instance.polling;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }


    /**
     * typeLoading 0 means likes received, 1 means likes sent and any other value means both. It
     * must be 0, 1 or 2 because it indexes loadingFlags. Ids are only appended, so fromId works as
     * an offset: with 20 cached sent ids, fromId 19 answers at once and fromId 20 fetches more.
     */
    public final void loadIds(Context context, final int typeLoading, final int fromId, final UpdateCallback callback) {
        // A cached list answers at once with 0 only if it holds more than fromId ids. The combined
        // type answers if either list does, so it can answer while only sent ids are loaded.
        switch (typeLoading) {
            case 0:
                //only received likes
                if (receivedLikeIds != null && receivedLikeIds.size() > fromId) {
                    callback.onUpdate(0, typeLoading);
                    return;
                }
                break;
            case 1:
                //only sent likes
                if (sentLikeIds != null && sentLikeIds.size() > fromId) {
                    callback.onUpdate(0, typeLoading);
                    return;
                }
                break;
            default:
                //sent and received
                if (sentLikeIds != null && sentLikeIds.size() > fromId) {
                    callback.onUpdate(0, typeLoading);
                    return;
                }
                if (receivedLikeIds != null && receivedLikeIds.size() > fromId) {
                    callback.onUpdate(0, typeLoading);
                    return;
                }
                break;
        }
        // An offline call reports 19235 without touching the loading flag.
        if (!AppUtils.isNetworkConnected(context)) {
            callback.onUpdate(19235, typeLoading);
            return;
        }
        // While a fetch of the same type is running, further calls return without ever calling
        // their callback.
        if (loadingFlags[typeLoading]) return;
        loadingFlags[typeLoading] = true;
        SessionManager.executor.execute(() -> {
            try {
                JsonRequest r = new GetZanRequest(typeLoading, fromId);
                final int result = r.getJSONResult();
                if (result == 0) {
                    if (typeLoading == 1) {
                        if (sentLikeIds == null) sentLikeIds = new ArrayList<>();
                        JSONArray ids = r.response.getJSONArray("d");
                        for (int i = 0, size = ids.length(); i < size; i++) {
                            sentLikeIds.add(ids.getString(i));
                        }
                    } else if (typeLoading == 0) {
                        if (receivedLikeIds == null) receivedLikeIds = new ArrayList<>();
                        JSONArray ids = r.response.getJSONArray("d");
                        for (int i = 0, size = ids.length(); i < size; i++) {
                            receivedLikeIds.add(ids.getString(i));
                        }
                    } else {
                        // A combined response carries received likes under "d" and sent likes under "k".
                        final JSONArray sids = r.response.getJSONArray("d");
                        if (receivedLikeIds == null) receivedLikeIds = new ArrayList<>();
                        for (int i = 0, size = sids.length(); i < size; i++) {
                            receivedLikeIds.add(sids.getString(i));
                        }
                        if (sentLikeIds == null) sentLikeIds = new ArrayList<>();
                        final JSONArray fids = r.response.getJSONArray("k");
                        for (int i = 0, size = fids.length(); i < size; i++) {
                            sentLikeIds.add(fids.getString(i));
                        }
                    }
                }
                // The callback runs before the flag is cleared. A loadIds call of the same type
                // made from inside the callback therefore returns silently.
                callback.onUpdate(result, typeLoading);
                loadingFlags[typeLoading] = false;
            } catch (Exception e) {
                e.printStackTrace();
                callback.onUpdate(159, typeLoading);
                loadingFlags[typeLoading] = false;
            }
        });
    }


    /**
     * One flag for each type index 0, 1 and 2. A flag is true while that type's request is in
     * flight.
     */
    private boolean[] loadingFlags = new boolean[]{false, false, false};
    /**
     * Null until a successful fetch of this type. loadIds only appends to it, which keeps fromId
     * usable as an offset.
     */
    public ArrayList<String> sentLikeIds = null;
    public ArrayList<String> receivedLikeIds = null;


    /**
     * Null, empty and already pending ids are ignored. The id stays pending until something
     * removes it, which fetchAndCacheFriend does when its fetch ends.
     */
    public final void requestFriend(Context context, UserUpdateListener callback, String id) {
        if (id == null || id.length() == 0) {
            return;
        }
        if (pendingIds.contains(id)) {
            return;
        }
        pendingIds.add(id);
        // The pendingIds check above means at most one of these tasks runs per id at a time.
        SessionManager.executor.execute(new TaskRunnable(this, id, context, callback, 2));
    }

    public synchronized final void queueRefresh(Activity activity, String id, UserUpdateListener callback) {
        if (id == null || id.length() == 0) {
            return;
        }
        // Each call registers a new wrapper, so a batch removes only the registration it called,
        // not a later one of the same listener.
        callbacksByActivity.put(activity.getClass().getSimpleName(), callback::onUserUpdate);
        // An id in removedIds still registers the listener but schedules no fetch. That listener
        // is then called only by a batch that some other id starts.
        if (removedIds.contains(id)) {
            return;
        }

        // add returns false for an id already pending, so repeated refreshes of one id do not push
        // the batch back.
        if (pendingIds.add(id)) {
            final Context appContext = activity.getApplicationContext();
            scheduleBatchFetch(appContext);
        }
    }


    public static void addFriend(Activity activity, String id, String firstName, UpdateCallback doneListener) {
        try {
            int syncKey = UserPrefs.getSyncKey(activity);
            // The first failing check ends the call. A sync key of -1 or a non-digit id gives 159,
            // an existing record 121, no network 19235, and not logged in 103.
            if (syncKey == -1) {
                doneListener.onUpdate(159, activity.getString(R.string.error_try_later));
                return;
            }
            if (!AppUtils.isAllDigits(id)) {
                doneListener.onUpdate(159, activity.getString(R.string.error_try_later));
                return;
            }

            // The broadcast names the friend when the database has a profile. The callback always
            // gets the generic already-in-list text.
            if (ChatDataHelper.hasRecord(activity, id)) {
                UserProfile friend = getFriendFromDb(activity, id);
                if (friend != null) {
                    String fallback = friend.getFallbackName(activity);
                    SessionManager.notifier.broadcastErrorCode(-1, activity.getString(R.string.error_already_in_friend_list, fallback));
                } else {
                    SessionManager.notifier.broadcastErrorCode(-1, activity.getString(R.string.error_already_in_list_new));
                }
                doneListener.onUpdate(121, activity.getString(R.string.error_already_in_list_new));
                return;
            }
            if (!AppUtils.isNetworkConnected(activity)) {
                doneListener.onUpdate(19235, null);
                return;
            }
            if (!TrackingInstant.isLoggedIn()) {
                doneListener.onUpdate(103, null);
                return;
            }
        } catch (Exception ign) {
            ign.getMessage();
            ign.printStackTrace();
        }
        SessionManager.executor.execute(new androidx.work.impl.AddFriendOrAnimationRunnable(activity, id, firstName, doneListener, 2));
    }

    /**
     * Upload profile
     *
     * @param context Context
     * @param profile profile
     */
    public static void uploadFiles(Context context, File profile, File profileSmall, boolean removeBackground, UpdateCallback callback) {
        // An offline or logged-out call shows a toast only when the context is an Activity, and it
        // never calls the callback.
        if (!AppUtils.isNetworkConnected(context)) {
            if (context instanceof Activity) {
                AppUtils.showLongToast((Activity) context, R.string.error_network_not_available);
            }
            return;
        }
        if (!TrackingInstant.isLoggedIn()) {
            if (context instanceof Activity) {
                AppUtils.showLongToast((Activity) context, R.string.error_not_connected);
            }
            return;
        }
        ChatPrefs.clearCachedAvatar();
        SessionManager.executor.execute(new AvatarDownloadTask(context, profile, profileSmall, removeBackground, callback));
    }


    /**
     * Blocks (block true) or unblocks the user id on the server, off the calling thread. A block
     * (RequestTask) also drops the user from the friend list and calls back only on success; an
     * unblock (ProfileLoadTask kind 1) calls back with the server result. The callback may be
     * null.
     */
    public static void blockUser(Activity activity, String id, boolean block, UpdateCallback callback) {
        if (block) {
            SessionManager.executor.execute(new RequestTask(1, activity, callback, id));
        } else {
            SessionManager.executor.execute(new ProfileLoadTask(1, callback, activity, id));
        }
    }


    public static void sendPendingRequest(Context context, StringResultListener callback, String id) {
        if (!TrackingInstant.isLoggedIn() || !AppUtils.isNetworkConnected(context)) {
            try {
                // Network is checked a second time to choose the text. Offline gets the network
                // message; logged out with a network gets the try-later message. Both use code
                // 195.
                callback.onResult(195, !AppUtils.isNetworkConnected(context) ? context.getString(R.string.error_network_not_available) : context.getString(R.string.error_try_later));
            } catch (Exception ignore) {
            }
            return;
        }
        SessionManager.executor.execute(new androidx.work.impl.NetworkTaskRunnable(context, id, callback, 3));
    }


    /**
     * send message
     */
    public static void sendMessage(Activity activity, int action, String from, String to, String messageText, String imageName, StringResultListener callback,
                                   String sourceLangCode, int originalId, String fromName, String ageGender, String city, String channel
            , String lat, String lng, long ackTime) {
        try {
            // Passes true as the fourth argument of SessionManager.send. An exception is printed,
            // and the callback is not called.
            SessionManager.getInstance(activity).send(action, from, to, true, callback, messageText, imageName, sourceLangCode, originalId, fromName, ageGender, city, channel, lat, lng, ackTime);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * send action
     *
     * @param action    String
     * @param messageId String
     */
    public static void sendAction(Context context, String action, String messageId, boolean showAd, String senderLangCode, StringResultListener callback) {
        try {
            // Exceptions, including one from SessionManager.getInstance, are printed and the
            // callback is never told.
            SessionManager.getInstance(context).sendMessage(action, messageId, showAd, senderLangCode, callback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }





    public static void sendFriendRequest(Context context
            , String id, String firstName, boolean showAd
            , boolean showIdsNotFoundMsg, StringResultListener callback) {
        try {
            final int timeP = UserPrefs.getSyncKey(context);
            if (timeP == -1) {
                callback.onResult(159, context.getString(R.string.error_try_later));
                return;
            }
            if (!AppUtils.isAllDigits(id)) {
                callback.onResult(159, context.getString(R.string.error_try_later));
                return;
            }
            if (ChatDataHelper.hasRecord(context, id)) {
                SessionManager.notifier.broadcastErrorCode(-1, context.getString(R.string.error_already_in_list_new));
                callback.onResult(121, context.getString(R.string.error_already_in_list_new));
                return;
            }
            // Reserved ids are rejected with 121 after the record check. A reserved id that
            // already has a record therefore gets the already-in-list message.
            if (AppUtils.isReservedUserId(id)) {
                SessionManager.notifier.broadcastErrorCode(-1, context.getString(R.string.error_invalid));
                callback.onResult(121, context.getString(R.string.error_invalid));
                return;
            }
            if (!AppUtils.isNetworkConnected(context)) {
                callback.onResult(19235, null);
                return;
            }
            if (!TrackingInstant.isLoggedIn()) {
                callback.onResult(103, null);
                return;
            }
        } catch (Exception e) {
            e.getMessage();
            e.printStackTrace();
        }
        SessionManager.executor.execute(new ProfileFetchTask(context, id, firstName, showAd, showIdsNotFoundMsg, callback));
    }

    public static void cancelTimers() {

        try {
            if (SessionManager.notifier != null) {
                // If cancelPending throws, the outer catch skips the timer step.
                SessionManager.notifier.cancelPending();
            }
            try {
                HashMap<Integer, Timer> timers = ChatDataHelper.timers;
                if (timers.containsKey(999)) {
                    // Removing the entry while cancelling it leaves no cancelled Timer under key
                    // 999 for later lookups.
                    timers.remove(999).cancel();
                }
            } catch (Exception ign) {
                ign.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void fetchFriendsInfo(final Context context, ArrayList<String> ids, final ListUpdateListener callback) {
        try {
            final ArrayList<UserProfile> fr = new ArrayList<>();
            HashSet<String> requestIds = null;
            // Duplicate ids collapse into one entry in the set. requestIds stays null only when
            // ids is empty.
            for (int i = 0, size = ids.size(); i < size; i++) {
                String userId = ids.get(i);
                if (requestIds == null) {
                    requestIds = new HashSet<>();
                }
                requestIds.add(userId);
            }
            if (requestIds != null) {
                SessionManager.executor.execute(new FriendListLoadTask(requestIds, context, fr, callback));
            } else {
                // An empty list is answered at once, on the calling thread, with 0 and an empty
                // result list.
                callback.onListUpdate(0, fr);
            }
        } catch (Exception e) {
            // A null ids list throws here; the exception is printed and the callback is never
            // called.
            e.printStackTrace();
        }
    }

    /**
     * Returns the live set, not a copy, so the batch handler's clear() empties pendingIds itself.
     */
    static Set getPendingIds(FriendManager friendManager) {
        return friendManager.pendingIds;
    }
}
