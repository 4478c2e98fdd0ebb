/*
 * Fetches a room or user profile and keeps the results in a static cache keyed by room key, with
 * the current user id used for an empty key. getProfile answers from the cache when it can.
 * Otherwise it checks the network and queues a PendingTask that calls fetchProfile on the shared
 * executor. fetchProfile sends the request, caches the result on success and reads avatar prefixes
 * from "info". invalidateProfile drops an entry so the next getProfile fetches again.
 */
package app.chatroom;

import android.content.Context;
import android.text.TextUtils;

import call.UpdateCallback;
import app.chat.CdnConfig;
import app.chatroom2.UserAccount;
import app.room.UserInfoCache;
import app.util.AppUtils;

import com.melrabex.chatroulette.request.JsonRequest;

import java.util.HashMap;

public final class RoomProfileRequest extends JsonRequest {

    /**
     * Guarded by synchronizing on the map itself, because fetchProfile writes from executor
     * threads while getProfile and invalidateProfile may run on other threads.
     */
    private static final HashMap<String, UserAccount> profileCache = new HashMap<>();

    public RoomProfileRequest(boolean useCache, boolean isAppCode) {
        super(useCache, isAppCode);
    }

    /**
     * @param roomKey optional
     */
    public static void fetchProfile(UpdateCallback callback, String roomKey) {
        try {
            RoomProfileRequest request = new RoomProfileRequest(true, true);

            if (!TextUtils.isEmpty(roomKey)) {
                request.request.addParam("t", roomKey);
            }
            request.request.addLongParam(System.currentTimeMillis(), "ts");
            UserInfoCache.ensureHost();
            request.request.addParam("f", "a");

            UserAccount r = null;
            int result = request.getJSONResult();
            if (result == 0) {
                // The account is built only when the response's own "r" is also 0.
                if (request.response.getInt("r") == 0) {
                    r = new UserAccount(request.response);
                }
                if (request.response.has("info")) {
                    try {
                        UserInfoCache.parseAvatarPrefixes(request.response.getJSONArray("info"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                //if room key is null use current user id; otherwise use roomkey
                String key = TextUtils.isEmpty(roomKey) ? UserInfoCache.currentUserId : roomKey;
                synchronized (profileCache) {
                    // When "r" is not 0, a null account is stored. getProfile treats that as a
                    // miss and fetches again.
                    profileCache.put(key, r);
                }
            }
            // For result 413, the callback gets a UserAccount built from the key alone, and
            // nothing is cached.
            if (result == 413) {
                String key = TextUtils.isEmpty(roomKey) ? UserInfoCache.currentUserId : roomKey;
                final long bantTS = request.response.optLong("bants");
                r = new UserAccount(key);
            }
            
            callback.onUpdate(result, r);

        } catch (Exception e) {
            // Exceptions are printed and the callback is not called.
            e.printStackTrace();
        }
    }

    public static void getProfile(Context context, UpdateCallback callback, String key) {
        UserAccount r;
        synchronized (profileCache) {
            r = profileCache.get(TextUtils.isEmpty(key) ? UserInfoCache.currentUserId : key);
        }
        // A cache hit answers at once on the calling thread with result 0.
        if (r != null) {
            callback.onUpdate(0, r);
            return;
        }
        if (!AppUtils.isNetworkConnected(context)) {
            // no network connection
            callback.onUpdate(19235, null);
            return;
        }
        CdnConfig.executor.execute(new PendingTask(
                0, callback, context, key));
    }

    public static void invalidateProfile(String key) {
        synchronized (profileCache) {
            // An empty key removes the current user's entry. The remove on the next line then also
            // drops any entry stored under that empty or null key.
            if (TextUtils.isEmpty(key)) {
                profileCache.remove(UserInfoCache.currentUserId);
            }
            profileCache.remove(key);
        }
    }

    @Override
    protected String getRequestURL(){
         return "https://api.roomservice.example/chatroom/gp";
    }
}
