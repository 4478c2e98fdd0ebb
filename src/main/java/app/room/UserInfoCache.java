/*
 * Keeps process-wide static state for chat rooms: cached user profiles keyed by prefixed id,
 * per-room member sets, avatar host prefixes, saved room passwords and a host callback. Lookups
 * such as loadUsers and fetchMembers answer from these caches when they can. Otherwise they start
 * a request on the shared executor or through RoomOptionRequest. The results of loadUsers and
 * enqueueRoomEntry are finished in onUsersLoaded and onRoomEntryResult. Member changes are
 * announced by posting the room id on membersChanged, and avatarPrefixes must be filled by
 * parseAvatarPrefixes before avatar URLs can use a per-type host.
 */
package app.room;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.MutableLiveData;

import call.UpdateCallback;
import call.UserUpdateListener;
import app.chat.CdnConfig;
import app.chatroom.RoomOptionRequest;
import app.chatroom2.ChatUserInfo;
import app.effect.UserProfile;

import com.melrabex.chatroulette.request.BaseRequest;
import com.melrabex.chatroulette.request.JsonRequest;
import com.dorraro.voice.MultiKindUpdateListener;
import com.dorraro.voice.RoomEventTask;
import com.dorraro.voice.RoomTaskRunnable;
import com.velbetro.sayhi.ChatDataHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class UserInfoCache {
    public static String chatRoomId;
    public static String ownerId;
    public static long lastSyncTime;
    public static String nickName;
    public static String avatarUrl;
    public static long lastLoginTime;
    public static String currentUserId;
    public static long avatarVersion;
    public static int userLevel;

    /**
     * Profiles keyed by a prefixed id: a group key, an underscore, then the server id. Entries are
     * added here but never removed.
     */
    private static final HashMap<String, ChatUserInfo> userCache = new HashMap<>();
    /**
     * Member id sets keyed by room. A room missing from the map has never been fetched, which
     * updateMember and isRoomMember treat differently from a room with an empty set.
     */
    private static final HashMap<String, HashSet<String>> roomMembers = new HashMap<>();
    /**
     * Carries the id of the room whose member set last changed; postValue lets background threads
     * publish it.
     */
    private static final MutableLiveData<String> membersChanged = new MutableLiveData<>();
    /**
     * Maps a prefix type to a two-element array: the avatar host base, then the prefix's numeric
     * id as text.
     */
    private static HashMap avatarPrefixes = new HashMap<String, String[]>();
    /**
     * Keys of room-entry lookups still in flight. The set is backed by a ConcurrentHashMap so
     * executor callbacks can remove keys from other threads.
     */
    private static final Set<String> pendingRequests = Collections.newSetFromMap(
            new ConcurrentHashMap<String, Boolean>());
    /**
     * Stays null until savePassword or getPassword first loads it from preferences.
     */
    private static HashMap passwordMap;
    private static ServiceProvider hostCallback;

    /**
     * Splits each stored string at its first colon, so "r1:ab:c" yields room "r1" with password
     * "ab:c". Strings without a colon are dropped.
     */
    private static HashMap loadPasswords(Context context) {
        Set<String> stored = context.getSharedPreferences("chatroom", 0).getStringSet("pwds", new HashSet<String>());
        HashMap result = new HashMap<String, String>();
        for (String entry : stored) {
            int index = entry.indexOf(":");
            if (index != -1) {
                result.put(entry.substring(0, index), entry.substring(index + 1));
            }
        }
        return result;
    }

    /**
     * An empty password deletes the room's entry, and a different password replaces the stored
     * one. When the map would not change, the method returns before scheduling the
     * RoomTaskRunnable on the shared executor.
     */
    public static void savePassword(Context context, String roomId, String password) {
        HashMap map;
        if (passwordMap == null) {
            passwordMap = loadPasswords(context);
        }
        if (TextUtils.isEmpty(password)) {
            if (!passwordMap.containsKey(roomId)) return;
            map = passwordMap;
            map.remove(roomId);
        } else {
            if (passwordMap.containsKey(roomId) && TextUtils.equals((CharSequence) passwordMap.get(roomId), password)) {
                return;
            }
            map = passwordMap;
            map.put(roomId, password);
        }
        CdnConfig.executor.execute(new RoomTaskRunnable(context, 4));
    }

    public static void resetRoom(String roomId) {
        // intentionally empty
    }

    public static void setHostCallback(ServiceProvider callback) {
        hostCallback = callback;
    }

    /**
     * Posts on membersChanged only when an already fetched room's set actually changes. Adding an
     * id that is present, removing one that is absent, or naming a room never fetched posts
     * nothing.
     */
    public static void updateMember(String roomId, String userId, boolean added) {
        HashSet<String> members = roomMembers.get(roomId);
        if (members == null) return;
        MutableLiveData<String> changed = membersChanged;
        if (added) {
            if (!members.add(userId)) return;
        } else {
            if (!members.remove(userId)) return;
        }
        changed.postValue(roomId);
    }

    /**
     * With a cached set and no forced refresh, the callback runs at once on the caller's thread
     * with code 0 and the live set. Otherwise a RoomOptionRequest starts, with the callback
     * wrapped in a MultiKindUpdateListener.
     */
    public static void fetchMembers(FragmentActivity activity, String roomId, boolean forceRefresh, UpdateCallback callback) {
        HashSet<String> cached = roomMembers.get(roomId);
        if (cached != null && !forceRefresh) {
            callback.onUpdate(0, cached);
        } else {
            RoomOptionRequest.updateOptions(activity, roomId, false, true, new MultiKindUpdateListener(2, roomId, callback));
        }
    }

    public static void cacheUser(ChatUserInfo user) {
        userCache.put(user.getUserId(), user);
    }

    public static void parseAvatarPrefixes(JSONArray prefixes) throws JSONException {
        for (int i = 0; i < prefixes.length(); i++) {
            JSONObject prefix = prefixes.getJSONObject(i);
            String[] prefixInfo = new String[2];
            String type = prefix.getString("type");
            prefixInfo[0] = "https://" + prefix.getString("img") + "/";
            prefixInfo[1] = String.valueOf(prefix.getInt("id"));
            avatarPrefixes.put(type, prefixInfo);
        }
        int version = parseAvatarVersion(currentUserId);
        if (version != 0) {
            avatarVersion = version;
        }
    }

    /**
     * Completes loadUsers. On success it rebuilds the list in request order by reading each id
     * from userCache again and leaves out ids that are still not cached. On an error or non-list
     * data, the callback gets the original code and data.
     */
    public static void onUsersLoaded(List userIds, ArrayList result, UpdateCallback callback, int errorCode, Object data) {
        if (errorCode != 0 || !(data instanceof ArrayList)) {
            callback.onUpdate(errorCode, data);
            return;
        }
        int count = userIds.size();
        for (int i = 0; i < count; i++) {
            ChatUserInfo user = userCache.get(userIds.get(i));
            if (user != null) {
                result.add(user);
            } else {
                String missingId = (String) userIds.get(i);
            }
        }
        callback.onUpdate(0, result);
    }

    /**
     * Ids are sent comma-joined, for example [a, b] becomes "a,b". Any exception is printed, and
     * the callback then gets a non-zero code with null data.
     */
    public static void fetchUsers(List userIds, final UpdateCallback callback) {
        try {
            StringBuilder sb = new StringBuilder();
            int count = userIds.size();
            for (int i = 0; i < count; i++) {
                sb.append((String) userIds.get(i));
                if (i != count - 1) sb.append(",");
            }
            JsonRequest request = new UserInfoRequest(sb.toString());
            int error = request.getJSONResult();
            if (error != 0) {
                callback.onUpdate(error, null);
                return;
            }
            // The response object "d" holds one array per key, and each key becomes the id prefix:
            // key "s" with uid "12" gives cache id "s_12".
            JSONObject data = request.response.getJSONObject("d");
            Iterator<String> keys = data.keys();
            while (keys.hasNext()) {
                String gender = keys.next();
                JSONArray users = data.getJSONArray(gender);
                int userCount = users.length();
                for (int i = 0; i < userCount; i++) {
                    JSONObject user = users.getJSONObject(i);
                    String name = user.getString("n");
                    int age = user.getInt("g");
                    String uid = user.getString("h");
                    String avatarUrl = user.optString("img", "");
                    // Strips the icon prefix so that only the bare file name is cached. "hi-icon_"
                    // is 8 characters and "moca-icon_" is 10; onRoomEntryResult adds a prefix back
                    // based on the id prefix.
                    if (avatarUrl.startsWith("hi-icon_")) {
                        avatarUrl = avatarUrl.substring(8);
                    } else if (avatarUrl.startsWith("moca-icon_")) {
                        avatarUrl = avatarUrl.substring(10);
                    }
                    int vip = user.optInt("is_vip", 0);
                    ChatUserInfo info = new ChatUserInfo(age, gender + "_" + uid, name, avatarUrl);
                    info.extra = user.optString("sm", "");
                    // Without "ut", joinTime defaults to 1 for VIP users and 0 for others;
                    // buildCrownUrl later reads this value as flag bits.
                    long joinTime = user.optLong("ut", vip == 0 ? 0L : 1L);
                    info.joinTime = joinTime;
                    user.optLong("nn", 0);
                    info.setState(vip);
                    userCache.put(info.getUserId(), info);
                }
            }
            // Results follow the requested order and skip ids that the response did not include.
            ArrayList<ChatUserInfo> result = new ArrayList<>();
            for (String id : (List<String>) userIds) {
                ChatUserInfo cached = userCache.get(id);
                if (cached != null) {
                    result.add(cached);
                }
            }
            callback.onUpdate(0, result);
        } catch (Exception e) {
            e.printStackTrace();
            callback.onUpdate(-1, null);
        }
    }

    public static void savePasswords(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("chatroom", 0);
        HashSet<String> set = new HashSet<>();
        // Writes each entry back as "roomId:password", the form that loadPasswords splits at the
        // first colon. passwordMap must already be loaded.
        for (Map.Entry entry : (Set<Map.Entry>) passwordMap.entrySet()) {
            set.add((String) entry.getKey() + ":" + (String) entry.getValue());
        }
        prefs.edit().putStringSet("pwds", set).apply();
    }

    public static void onRoomEntryResult(UserUpdateListener callback, String roomId, int errorCode, Object result) {
        // Every path removes roomId from the pending set, so a later enqueueRoomEntry with the
        // same key can run again.
        final Set<String> pending = pendingRequests;
        if (errorCode == 0) {
            try {
                // An empty result list throws IndexOutOfBoundsException, which is reported below
                // as code 102.
                ChatUserInfo user = (ChatUserInfo) ((ArrayList) result).get(0);
                // The profile id drops the first two characters, so "s_12" becomes "12". The image
                // file regains the icon prefix that fetchUsers removed: "s_" ids get "hi-icon_",
                // "a_" and "l_" ids get "moca-icon_", and other ids keep the bare name.
                UserProfile profile = new UserProfile(
                        user.getUserId().substring(2), // strip prefix
                        user.getName(),
                        user.getLevel());
                String imageFile = user.getAvatarUrl();
                String userId = user.getUserId();
                if (userId.startsWith("s_")) {
                    profile.setImageFile("hi-icon_" + imageFile);
                } else if (userId.startsWith("a_")) {
                    profile.setImageFile("moca-icon_" + imageFile);
                } else if (userId.startsWith("l_")) {
                    profile.setImageFile("moca-icon_" + imageFile);
                } else {
                    profile.setImageFile(imageFile);
                }
                // Flags are copied from the user's state only for active users.
                if (user.isActive()) {
                    profile.setFlags(user.getState());
                }
                callback.onUserUpdate(0, profile);
                pending.remove(roomId);
            } catch (IndexOutOfBoundsException e) {
                callback.onUserUpdate(102, null);
                pending.remove(roomId);
            }
        } else {
            callback.onUserUpdate(errorCode, null);
            pending.remove(roomId);
        }
    }

    public static void onMembersFetched(int errorCode, UpdateCallback callback, Object data, String roomId) {
        // On success, the room's set is replaced by the ids in d.b, or by an empty set when b is
        // absent, and the room id is posted. A JSON error is only printed. In every case the
        // callback, if there is one, gets the original code and null data.
        if (errorCode == 0 && (data instanceof RoomOptionRequest)) {
            try {
                JSONObject response = ((RoomOptionRequest) data).response;
                JSONObject d = response.getJSONObject("d");
                JSONArray b = d.optJSONArray("b");
                ArrayList<String> userIds = null;
                if (b != null) {
                    userIds = new ArrayList<>(b.length() + 1);
                    int len = b.length();
                    for (int i = 0; i < len; i++) {
                        userIds.add(b.getString(i));
                    }
                }
                roomMembers.put(roomId, userIds != null ? new HashSet<>(userIds) : new HashSet<String>());
                membersChanged.postValue(roomId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (callback != null) {
            callback.onUpdate(errorCode, null);
        }
    }

    /**
     * Null, empty or already pending keys return without doing anything. Otherwise the key is
     * marked pending and a single-id RoomEventTask runs on the shared executor; its result goes to
     * onRoomEntryResult under the same key.
     */
    public static void enqueueRoomEntry(UserUpdateListener callback, String cacheKey) {
        if (cacheKey == null) return;
        if (cacheKey.length() == 0) return;
        Set<String> pending = pendingRequests;
        if (pending.contains(cacheKey)) return;
        pending.add(cacheKey);
        ArrayList<String> keys = new ArrayList<>();
        keys.add(cacheKey);
        UpdateCallback task = (code, data) -> onRoomEntryResult(callback, cacheKey, code, data);
        if (keys.size() != 0) {
            CdnConfig.executor.execute(new RoomEventTask(4, keys, task));
        }
    }

    public static HashSet<String> getRoomMembers(String roomId) {
        return roomMembers.get(roomId);
    }

    public static MutableLiveData getMembersChanged() {
        return membersChanged;
    }

    /**
     * Throws ClassCastException if hostCallback is not a RoomNavigator and NullPointerException if
     * it is unset. The returned id comes from ChatDataHelper, not from the host.
     */
    public static String getUserAppId() {
        ((RoomNavigator) hostCallback).getClass();
        return ChatDataHelper.currentId;
    }

    /**
     * Returns the crown badge URL for the user's crown level, or null when the level works out to
     * 0.
     */
    public static String buildCrownUrl(ChatUserInfo user) {
        if (user == null) return null;
        int decodedCrown = 0;
        long joinTime = user.joinTime;
        String statusMsg = user.extra;
        // The crown level comes from the status message if present, otherwise from the flag bits
        try {
            if (!TextUtils.isEmpty(statusMsg)) {
                // With a comma, the first field counts only if there are at least four
                // comma-separated fields: "20,a,b,c" gives (20 >> 2) & 511 = 5. Without a comma,
                // the whole text is parsed, so "12" gives 3. A parse failure is printed and leaves
                // the level at 0.
                int commaIndex = statusMsg.indexOf(44);
                if (commaIndex != -1) {
                    int segClen = statusMsg.split(",").length;
                    if (segClen >= 4) {
                        String code = statusMsg.substring(0, commaIndex);
                        long clen = Integer.parseInt(code);
                        decodedCrown = (int) ((clen >> 2) & 511);
                    }
                } else {
                    decodedCrown = Integer.parseInt(statusMsg);
                    decodedCrown = (decodedCrown >> 2) & 511;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        int crown = decodedCrown;
        // The flag fallback runs only when the status message gave 0. For example, joinTime 72 has
        // the 8 bit set and (72 >> 6) & 3 = 1, which gives crown 4.
        if (crown == 0) {
            if ((8L & joinTime) != 0) {
                int n = (int) ((joinTime >> 6) & 3);
                switch (n) {
                    case 1:
                        crown = 4;
                        break;
                    case 2:
                        crown = 5;
                        break;
                    case 3:
                        crown = 6;
                        break;
                    case 0:
                    default:
                        break;
                }
            }
            // The next checks in order: the 32 bit gives 3, then low bits of 2 give 2 and 1 give
            // 1. A VIP user whose "ut" was missing has joinTime 1 and so gets crown 1.
            if (crown == 0) {
                byte b = (byte) (joinTime & 3);
                if (0L != ((joinTime >> 5) & 1)) {
                    crown = 3;
                } else if (b == 2) {
                    crown = 2;
                } else if (b == 1) {
                    crown = 1;
                }
            }
        }
        if (crown != 0) {
            return CdnConfig.cloudfrontHostH + "crown/" + crown;
        }
        return null;
    }

    public static ServiceProvider getHostCallback() {
        return hostCallback;
    }

    /**
     * Throws NullPointerException if setHostCallback has not been called; otherwise it does
     * nothing.
     */
    public static void ensureHost() {
        hostCallback.getClass();
    }

    public static ChatUserInfo getCachedUser(String userId) {
        return userCache.get(userId);
    }

    /**
     * Sets the country (flag) of the user's own room to the given country code; the update runs on
     * the shared executor and its result is not reported.
     */
    public static void setCountry(String countryCode) {
        // The current user's id is also the id of that user's own room.
        final String roomId = currentUserId;
        if (TextUtils.isEmpty(roomId) || TextUtils.isEmpty(countryCode)) {
            return;
        }
        app.chat.CdnConfig.executor.execute(() -> {
            try {
                new app.chatroom.UpdateRequest(roomId, null, null, countryCode, null, -1, null, null, null, null)
                        .getJSONResult();
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    public static String getSystemAvatarUrl() {
        // The room's system notices (sender "10003") show the message center's icon.
        return app.chat.ChatMessageUtils.toCloudIconUrl("moca-icon_10003_1478929886131");
    }

    /**
     * A null user gets the first default avatar. Otherwise the user's level becomes
     * buildAvatarUrl's first argument, so level 0 falls back to the first default and any other
     * level to the second.
     */
    public static String getAvatarUrl(ChatUserInfo user) {
        if (user == null) {
            return "https://avatars.cdn.example/avatar00";
        }
        String userId = user.getUserId();
        String avatarFile = user.getAvatarUrl();
        return buildAvatarUrl(user.getLevel(), userId, avatarFile);
    }

    /**
     * If every id is cached, the callback runs at once with the users in request order. Otherwise
     * only the missing ids go to a RoomEventTask on the shared executor, and onUsersLoaded
     * assembles the full list afterwards.
     */
    public static void loadUsers(ArrayList userIds, UpdateCallback callback) {
        ArrayList missing = new ArrayList(userIds.size());
        ArrayList result = new ArrayList(userIds.size());
        Iterator iter = userIds.iterator();
        HashMap<String, ChatUserInfo> cache;
        while (true) {
            if (!iter.hasNext()) {
                cache = userCache;
                break;
            }
            String id = (String) iter.next();
            if (!userCache.containsKey(id)) {
                missing.add(id);
            }
        }
        if (missing.size() == 0) {
            int count = userIds.size();
            for (int i = 0; i < count; i++) {
                result.add(cache.get(userIds.get(i)));
            }
            callback.onUpdate(0, result);
            return;
        }
        UpdateCallback listener = (code, data) -> onUsersLoaded(userIds, result, callback, code, data);
        if (missing.size() != 0) {
            CdnConfig.executor.execute(new RoomEventTask(4, missing, listener));
        }
    }

    /**
     * Loads the saved passwords on first use and returns null for a room without one.
     */
    public static String getPassword(Context context, String roomId) {
        if (passwordMap == null) {
            passwordMap = loadPasswords(context);
        }
        return (String) passwordMap.get(roomId);
    }

    /**
     * For a type key that begins the id, joins the type's numeric id with the id text after the
     * key and its separator: type "s" with id "7" and userId "s_123" gives 7123. A parse failure
     * is printed and the search moves on to the other types; 0 means no type matched.
     */
    public static int parseAvatarVersion(String userId) {
        for (Object entry : avatarPrefixes.entrySet()) {
            java.util.Map.Entry mapEntry = (java.util.Map.Entry) entry;
            if (userId.startsWith((String) mapEntry.getKey())) {
                try {
                    String[] info = (String[]) mapEntry.getValue();
                    String prefix = (String) mapEntry.getKey();
                    String fileName = info[1] + userId.substring(prefix.length() + 1);
                    return Integer.parseInt(fileName);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        }
        return 0;
    }

    /**
     * Uses the first avatarPrefixes key that begins userId and strips any icon prefix from the
     * file name. HashMap iteration order is unspecified, so when several keys match, which one is
     * used is not fixed. An empty file name or no match falls back to a default chosen by whether
     * the first argument is 0.
     */
    public static String buildAvatarUrl(int gender, String userId, String avatarFile) {
        if (!TextUtils.isEmpty(avatarFile)) {
            Iterator<Map.Entry<String, String[]>> iter = avatarPrefixes.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry<String, String[]> entry = iter.next();
                if (userId.startsWith(entry.getKey())) {
                    String[] urls = entry.getValue();
                    if (avatarFile.startsWith("hi-icon_")) {
                        return urls[0] + avatarFile.substring(8);
                    } else if (avatarFile.startsWith("moca-icon_")) {
                        return urls[0] + avatarFile.substring(10);
                    } else {
                        return urls[0] + avatarFile;
                    }
                }
            }
        }
        return gender == 0
                ? "https://avatars.cdn.example/avatar00"
                : "https://avatars.cdn.example/avatar10";
    }

    public static void ensureHostReady() {
        hostCallback.getClass();
    }

    public static boolean hasAvatarPrefixes() {
        return !avatarPrefixes.isEmpty();
    }

    /**
     * True for ids such as "AB_x", where exactly two uppercase ASCII letters come before the first
     * underscore.
     */
    public static boolean hasUpperPrefix(String userId) {
        return userId.indexOf("_") == 2
                && userId.charAt(0) >= 'A'
                && userId.charAt(0) <= 'Z'
                && userId.charAt(1) >= 'A'
                && userId.charAt(1) <= 'Z';
    }

    public static boolean isSessionActive() {
        return BaseRequest.sSessionId != null;
    }

    /**
     * A null id gives false.
     */
    public static boolean isKnownIconPrefix(String userId) {
        if (userId == null) return false;
        return userId.startsWith("s_")
                || userId.startsWith("h_")
                || userId.startsWith("a_")
                || userId.startsWith("l_");
    }

    /**
     * True only when a host is set and the id's first character is 'a'.
     */
    public static boolean isHostTarget(String userId) {
        ServiceProvider host = hostCallback;
        boolean target = false;
        if (host != null) {
            ensureHost();
            if ("a".charAt(0) == userId.charAt(0)) {
                target = true;
            }
        }
        return target;
    }

    /**
     * A room that was never fetched reports false instead of throwing.
     */
    public static boolean isRoomMember(String roomId, String userId) {
        HashMap<String, HashSet<String>> members = roomMembers;
        if (!members.containsKey(roomId)) {
            return false;
        }
        return members.get(roomId).contains(userId);
    }

    /**
     * Like getUserAppId, needs a RoomNavigator host, but the answer comes from
     * ChatDataHelper.isVip().
     */
    public static boolean isHostRoomOpen() {
        ((RoomNavigator) hostCallback).getClass();
        return ChatDataHelper.isVip();
    }

    /**
     * Needs more than two characters, so "s_1" passes and "s_" does not.
     */
    public static boolean isLowerPrefixed(String userId) {
        return userId.length() > 2
                && userId.charAt(1) == '_'
                && userId.charAt(0) >= 'a'
                && userId.charAt(0) <= 'z';
    }
}
