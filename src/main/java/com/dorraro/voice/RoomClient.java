/*
 * Keeps one process-wide connection to a voice chat room over a WebSocket, sends room commands on
 * it and turns server pushes into updates of RoomController state and the UI. Commands are JSON
 * objects tagged with a unique "m" value. RoomSocket stores the caller's callback under that tag,
 * so a reply bearing the same tag reaches it once, while untagged or unknown messages go to a
 * Listener. open() or connect() must create the socket first, because each command method returns
 * without sending while socket is null. onLoginResponse stores the session key that later commands
 * send as "k", and leaveRoom clears it.
 */
package com.dorraro.voice;

import app.chat.CdnConfig;
import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.text.TextUtils;

import com.velbetro.sayhi.ChatDataHelper;
import com.velbetro.sayhi.TrackingInstant;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import live.aha.ui.R;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import org.json.JSONException;
import org.json.JSONObject;

import app.chatroom2.ChatRoomMember;
import app.chatroom2.ChatUserInfo;
import app.room.EmptyUpdateListener;
import app.room.RoomStringTask;
import app.room.RoomIdUtil;
import app.room.UserInfoCache;
import call.UpdateCallback;

public final class RoomClient {

    /**
     * Result code treated as success; connect() reports -2 when a connection is already in
     * progress, and SocketCallbackAdapter reports -1 when the socket fails or closes.
     */
    public static final int STATUS_OK    =  0;


    // Public interface for receiving room event callbacks.
    public interface RoomListener {}

    // Handles socket events for the current room listener.
    private final RoomSocket.Listener eventHandler = new RoomSocket.Listener() {
        // Handle socket connection events.
        @Override
        public final void onConnected(boolean connected) {
            // Clearing the flag lets connect() start a new socket again; postValue is used because
            // socket callbacks arrive on OkHttp threads rather than the main thread.
            connecting = false;
            RoomController.getMuteLiveOf(((RoomEventCallback) listener).room).postValue(connected);
        }

        // Handle room events pushed by the server.
        @Override
        public final void onMessage2(JSONObject event) {
            event.toString();

            // The listener must be a RoomEventCallback, and its room field is the RoomController
            // that every branch below updates; a listener of another type fails this cast, and
            // that exception is not among those caught below.
            RoomEventCallback callback = (RoomEventCallback) listener;
            RoomController room = callback.room;
            // Branches read required fields with getString/getInt, which throw JSONException when
            // a key is missing; the catch at the bottom then drops the rest of that event, so
            // earlier steps of the branch may already have run.
            try {
                String type = event.optString("e");
                // Events without an "e" type are ignored, and so are types that match none of the
                // branches.
                if (TextUtils.isEmpty(type)) {
                    return;
                }
                // Chat message: appended to the room's message list, and the attached activity, if
                // any, is told to refresh.
                if (type.equals("msg")) {
                    String from = event.getString("f");
                    String text = event.getString("d");
                    ChatRoomMember message = new ChatRoomMember(from, text);
                    // The second argument tells addItem whether a room screen is currently
                    // attached.
                    RoomController.getMessagesOf(room).addItem(message, RoomController.getViewOf(room) != null);
                    if (RoomController.getViewOf(room) != null) {
                        ((BaseChatRoomActivity) RoomController.getViewOf(room)).onMessagesChanged();
                    }
                    return;
                }
                // Join: updates the member count, caches the user and posts the member update to
                // the main thread.
                if (type.equals("join")) {
                    String userId = event.getString("h");
                    int count = event.getInt("p");
                    // A missing "ts" is taken as the local current time.
                    long ts = event.optLong("ts", System.currentTimeMillis());
                    // Only newer events may update the count.
                    if (ts > RoomController.getLastLevelTsOf(room)) {
                        // Example: with the last stored timestamp at 1000, an event stamped 900
                        // leaves the count untouched, while one stamped 1200 stores 1200 and posts
                        // the session key with the new count "p"; the user is cached either way.
                        RoomController.setLastLevelTsOf(room, ts);
                        RoomController.getLevelUpLiveOf(room).postValue(new String[]{RoomController.getRoomClientOf(room).getSessionKey(), String.valueOf(count)});
                    }
                    String name = event.optString("n", "");
                    String img = event.optString("img", "");
                    int gender = event.optInt("g", 0);
                    // Built from "g", "h", "n" and "img", then cached through UserInfoCache before
                    // the main-thread task receives it.
                    ChatUserInfo user = new ChatUserInfo(gender, userId, name, img);
                    user.extra = event.optString("sm", "");
                    user.joinTime = event.optLong("ut", 0L);
                    event.optLong("nn", 0L);
                    UserInfoCache.cacheUser(user);
                    new Handler(Looper.getMainLooper()).post(new TaskRunnable(0, callback, user));
                    // The join notice is shown only when a screen is attached and
                    // RoomController.shouldRecord accepts this user and timestamp.
                    if (RoomController.getViewOf(room) != null && RoomController.shouldRecord(room, user, ts)) {
                        BaseChatRoomActivity activity = (BaseChatRoomActivity) RoomController.getViewOf(room);
                        activity.runOnUiThread(new RoomStringTask(0, activity, userId));
                    }
                    return;
                }
                // Leave: same count rule as join, then the user's seats are cleared and
                // RoomEventTask kind 0 removes the user from the member LiveData on the main
                // thread.
                if (type.equals("leave")) {
                    String userId = event.getString("h");
                    int count = event.getInt("p");
                    long ts = event.optLong("ts", System.currentTimeMillis());
                    // Only newer events may update the count.
                    if (ts > RoomController.getLastLevelTsOf(room)) {
                        RoomController.setLastLevelTsOf(room, ts);
                        RoomController.getLevelUpLiveOf(room).postValue(new String[]{RoomController.getRoomClientOf(room).getSessionKey(), String.valueOf(count)});
                    }
                    RoomController.getRHandlerOf(room).clearSeatsOf(userId);
                    new Handler(Looper.getMainLooper()).post(new RoomEventTask(0, callback, userId));
                    return;
                }
                // Seat taken at position "p"; when it is the local user, the voice engine role is
                // set to 1 before the seat change is posted.
                if (type.equals("up")) {
                    int pos = event.getInt("p");
                    String userId = event.getString("h");
                    if (TextUtils.equals(UserInfoCache.currentUserId, userId)) {
                        RoomController.getVoiceEngineOf(room).setClientRole(1);
                    }
                    RoomController.getRHandlerOf(room).postSeatOccupy(pos, userId);
                    return;
                }
                // Gift: "f" is the sender, "t" the receiver, "d" the gift id and "k" a key that
                // GiftExpiryTask compares with the room detail's key. "n" is the count, 1 when
                // absent, which mirrors RoomSocket.sendGift leaving "n" out for a single gift.
                if (type.equals("gift")) {
                    String from = event.getString("f");
                    String to = event.getString("t");
                    // "0" means the gift has no single receiver.
                    if (to.equals("0")) {
                        // "0" is also what sendGift writes for an empty receiver; a null receiver
                        // selects the generic notice text further down.
                        to = null;
                    }
                    String giftId = event.getString("d");
                    String key = event.getString("k");
                    int count = event.optInt("n", 1);
                    // -1 marks a missing expiry; "exp0" falls back to the same value when it is
                    // absent, and then both go to checkLevelOf.
                    long expireTime = event.optLong("exp", -1L);
                    RoomController.checkLevelOf(room, event.optLong("exp0", expireTime), expireTime);
                    // Only a non-negative expiry is written into the room detail, and only when
                    // its key equals "k", which GiftExpiryTask checks on the main thread.
                    if (expireTime >= 0L) {
                        new Handler(Looper.getMainLooper()).post(new GiftExpiryTask(callback, key, expireTime));
                    }
                    // With a screen attached the gift is animated and logged as a chat message,
                    // and no notice is posted.
                    if (RoomController.getViewOf(room) != null) {
                        ((BaseChatRoomActivity) RoomController.getViewOf(room)).playGift(giftId);
                        ChatRoomMember message = new ChatRoomMember(count, from, to, giftId);
                        room.getMessages().addItem(message, RoomController.getViewOf(room) != null);
                        ((BaseChatRoomActivity) RoomController.getViewOf(room)).onMessagesChanged();
                        return;
                    }
                    // Without a screen a notice string is built: the plain send_gift text when
                    // there is no receiver, the text with the receiver's name when that user is
                    // cached, and none otherwise.
                    String notice;
                    if (to == null) {
                        notice = RoomController.getContextOf(room).getString(R.string.send_gift);
                    } else {
                        ChatUserInfo user = UserInfoCache.getCachedUser(to);
                        if (user != null) {
                            notice = RoomController.getContextOf(room).getString(io.agora.chatroom.R.string.ch_msg_send_gift_to, user.getName());
                        } else {
                            notice = null;
                        }
                    }
                    // An uncached receiver leaves notice null, so no GiftNoticeTask is posted for
                    // that gift.
                    if (!TextUtils.isEmpty(notice)) {
                        new Handler(Looper.getMainLooper())
                                .post(new GiftNoticeTask(callback, key, from, to, giftId, notice, count));
                    }
                    return;
                }
                // Seat left: for the local user the voice engine role goes to 2; a missing "p"
                // below still aborts the branch before the seats are cleared.
                if (type.equals("down")) {
                    String userId = event.getString("h");
                    if (TextUtils.equals(UserInfoCache.currentUserId, userId)) {
                        RoomController.getVoiceEngineOf(room).setClientRole(2);
                    }
                    event.getInt("p");
                    RoomController.getRHandlerOf(room).clearSeatsOf(userId);
                    return;
                }
                // Block: all four fields must be present or nothing happens. When the blocked user
                // is the local one, the whole room state is reset; otherwise the user loses any
                // seat, is removed from the members, and an attached screen gets a notice.
                if (type.equals("block")) {
                    String userId = event.getString("h");
                    String name = event.getString("n");
                    String img = event.getString("img");
                    int gender = event.getInt("g");
                    if (TextUtils.equals(UserInfoCache.currentUserId, userId)) {
                        room.reset();
                    } else {
                        // Seats are cleared only when indexOfSlot finds the user in a slot; a
                        // negative index means the user is not seated.
                        if (RoomController.getMessagesOf(room).indexOfSlot(userId) >= 0) {
                            RoomController.getRHandlerOf(room).clearSeatsOf(userId);
                        }
                        new Handler(Looper.getMainLooper()).post(new RoomEventTask(3, room, userId));
                        if (RoomController.getViewOf(room) != null) {
                            BaseChatRoomActivity activity = (BaseChatRoomActivity) RoomController.getViewOf(room);
                            activity.runOnUiThread(new RoomStringTask(1, activity, null));
                        }
                    }
                    // Posted in both cases, so observers receive the blocked user's id, name,
                    // image and gender, with the gender as a string.
                    RoomController.getCommandLiveOf(room).postValue(new String[]{userId, name, img, String.valueOf(gender)});
                    return;
                }
                // Room update: "d" may be missing or not an object, in which case a null detail is
                // posted to RoomUpdateTask.
                if (type.equals("update")) {
                    JSONObject detail = event.optJSONObject("d");
                    // An update sent from "admin" also adds a system message with the
                    // ch_info_removed text before the detail is applied.
                    if (TextUtils.equals("admin", event.optString("f", ""))) {
                        ChatRoomMember message = new ChatRoomMember(4, RoomController.getContextOf(room).getString(io.agora.chatroom.R.string.ch_info_removed),
                                "10003");
                        RoomController.getMessagesOf(room).addItem(message, RoomController.getViewOf(room) != null);
                        if (RoomController.getViewOf(room) != null) {
                            ((BaseChatRoomActivity) RoomController.getViewOf(room)).onMessagesChanged();
                        }
                    }
                    new Handler(Looper.getMainLooper()).post(new RoomUpdateTask(0, callback, detail));
                    return;
                }
                // Seat layout: "d" is a comma list, the same form RoomSocket.editSeats builds; for
                // example "1,3,5" becomes {"1","3","5"}.
                if (type.equals("edit")) {
                    String[] seats = event.getString("d").split(",");
                    RoomController.getRHandlerOf(room).postStrings(seats);
                    return;
                }
                // Admin change: "gt" equal to 1 means granted. The target user is always loaded,
                // and the key user only when it is not already cached, before
                // RoomStateUpdateCallback applies the change.
                if (type.equals("adm")) {
                    String key = event.getString("k");
                    String userId = event.getString("h");
                    boolean granted = event.getInt("gt") == 1;
                    ArrayList<String> ids = new ArrayList<>();
                    ids.add(userId);
                    if (UserInfoCache.getCachedUser(key) == null) {
                        ids.add(key);
                    }
                    RoomController.getContextOf(room);
                    UserInfoCache.loadUsers(ids, new RoomStateUpdateCallback(callback, userId, key, granted));
                    return;
                }
                if (TextUtils.equals(type, "ban")) {
                    // Ban: posts the ban time and the event time as a pair; "bants" defaults to
                    // the local clock and "ts" to ChatDataHelper's server time.
                    long bannedAt = event.optLong("bants", System.currentTimeMillis());
                    boolean tracking = TrackingInstant.enabled;
                    long ts = event.optLong("ts", ChatDataHelper.getServerTime());
                    event.optString("f");
                    RoomController.getRankLiveOf(room).postValue(new long[]{bannedAt, ts});
                }
            } catch (JSONException | Resources.NotFoundException e) {
                // JSON errors and missing-resource errors are only logged, and the event is
                // dropped.
                e.printStackTrace();
            }
        }

    };

    /**
     * Single shared client, created lazily by getInstance.
     */
    private static RoomClient instance;

    /**
     * True from open() or connect() until the socket reports a connection result; while it is set,
     * connect() refuses a second attempt and open() does nothing.
     */
    private boolean               connecting  = false;
    /**
     * Set by onLoginResponse and sent as "k" with every command except join; null again after
     * leaveRoom.
     */
    private String                sessionKey  = null;
    /**
     * Application context, so the long-lived singleton does not keep an activity reachable.
     */
    private Context               appContext;
    /**
     * Must be a RoomEventCallback by the time events arrive, because eventHandler casts it.
     */
    private RoomListener          listener;
    /**
     * Current connection; connect() and open() assign it, and no code here sets it back to null,
     * even after close.
     */
    private RoomSocket            socket;


    private RoomClient(Context c) {
        appContext   = c.getApplicationContext();
    }

    /**
     * Status 0 or 417 counts as success: the "k" field becomes the session key and the "token"
     * field is passed to the callback, while any other status reaches the callback with null. If a
     * success reply lacks "k" or "token", the JSONException is logged, the session key stays
     * unchanged and the callback is not called.
     */
    public static void onLoginResponse(RoomClient client, UpdateCallback call, int r, JSONObject j) {
        try {
            //noinspection ConstantConditions
            if (r == STATUS_OK || r == 417) {
                String sk = j.getString("k");
                String to = j.getString("token");
                j.optInt("p");
                client.sessionKey = sk;

                // Notify the caller of the result.
                call.onUpdate(r, to);
                return;
            }
            call.onUpdate(r, null);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    static RoomListener getListener(RoomClient client) {
        return client.listener;
    }

    static RoomSocket.Listener getEventHandler(RoomClient client) {
        return client.eventHandler;
    }

    /**
     * Used by SocketCallbackAdapter so that a connection result, successful or not, allows a later
     * connect().
     */
    static void resetConnecting(RoomClient client) {
        client.connecting = false;
    }

    /**
     * Singleton Instance.
     */
    public static RoomClient getInstance(Context context) {
        // Double-checked: the lock is taken only while instance is null, and the second check
        // keeps two threads that both saw null from creating two clients.
        if (instance == null) synchronized (RoomClient.class) {
            if (instance == null) instance = new RoomClient(context);
        }
        return instance;
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////
    /// USER APIs
    ///////////////////////////////////////////////////////////////////////////////////////////////
    public final void switchRoom(String newRoomId) {
        // Local copy, so the null check and the later calls use the same socket even if the field
        // is replaced meanwhile.
        RoomSocket s = socket;
        if (!TextUtils.isEmpty(newRoomId) && s != null) {

            // Check if the new room ID is different from the current one.
            if (!TextUtils.equals(newRoomId, RoomSocket.getRoomKey(s))) {

                // Close the current socket and initiate a new connection to the new room.
                s.close();
                // Opens a socket to newRoomId through connect(); nothing happens when the id is
                // empty, no socket exists or the room key is unchanged.
                connect(new EmptyUpdateListener(), newRoomId);
            }
        }
    }


    /**
     * Seat positions are sent as one comma-separated string. The array must not be empty, because
     * RoomSocket.editSeats reads its first element unconditionally and that error is not caught
     * here.
     */
    public final void editSeats(int[] seatPos, UpdateCallback callback) {
        RoomSocket s = socket;
        if (s == null) return;
        try {
            s.editSeats(sessionKey, seatPos, new UpdateForwarderC(callback));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

   public final String getSessionKey() {
        return sessionKey;
    }

    /**
     * Sends Gift.
     */
    public final void sendGift(int count, UpdateCallback callback, String targetUserId,
                               String giftId) {
        RoomSocket s = socket;
        if (s == null) return;
        try {
            // An empty or null targetUserId sends the gift with no single receiver ("t" is "0"),
            // and a count of 1 or less leaves out "n".
            s.sendGift(sessionKey, targetUserId, count, giftId, new TypedUpdateCallback(1, callback));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the room socket unless one is already open or connecting.
     */
    public final void open(String roomId) {
        // Unlike connect(), this does nothing while a socket exists or a connection is in
        // progress, and events go straight to eventHandler with no caller callback.
        if (socket == null && !connecting) {
            connecting = true;
            socket     = new RoomSocket(roomId, eventHandler);
        }
    }

    /**
     * Joins the room.
     */
    public final void joinRoom(String roomId, String nickName, String img, int gender,
                               String secret, String sign, long ut, long nn, UpdateCallback callback) {
        RoomSocket s = socket;
        if (s == null) return;
        // The join request carries roomId, not the session key, as "k"; OwnerUpdateCallback
        // receives the reply together with this client.
        s.join(roomId, nickName, img, gender, secret, sign, ut, nn,new OwnerUpdateCallback(this, callback));
    }

    public final void kickUser(int pos, UpdateCallback callback, String userId) {
        RoomSocket s = socket;
        if (s == null) return;
        try {
            s.kick(sessionKey, userId, pos, new ForwardingJsonCallback(0, callback));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public final void leaveRoom() {
        RoomSocket s = socket;
        // Without a socket, only the local session key is dropped.
        if (s == null) {
            sessionKey = null;
            return;
        }
        // No leave request is sent when there is no session key, and if building the request fails
        // the key is kept.
        if (!TextUtils.isEmpty(sessionKey)) {
            try {
                s.leave(sessionKey);
                sessionKey = null;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Leaves the given seat.
     */
    public final void standUp(int seatPos, UpdateCallback callback) {
        RoomSocket s = socket;
        if (s == null) return;
        try {
            s.standUp(sessionKey, seatPos, new TypedUpdateCallback(0, callback));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Requests a seat.
     */
    public final void sitDown(UpdateCallback callback) {
        RoomSocket s = socket;
        if (s == null) return;
        try {
            s.sitDown(sessionKey, new ForwardingJsonCallback(1, callback));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public final void forbidUser(int duration, String userId) {
        RoomSocket s = socket;
        if (s == null) return;
        try {
            // EmptyJsonCallback is still stored under the request tag, so a tagged reply goes to
            // it rather than to the listener.
            s.forbid(sessionKey, userId, duration, new EmptyJsonCallback());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public final void setSeat(int pos, int rp, UpdateCallback callback) {
        RoomSocket s = socket;
        if (s == null) return;
        try {
            // Sends cmd "up" like sitDown, but with an explicit position "p" and the extra "pts"
            // value rp.
            s.setSeat(sessionKey, pos, rp, new UpdateForwarderA(callback));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public final void connect(UpdateCallback callback, String id) {
        // A second attempt during a connection reports -2 to its own callback and leaves the
        // current socket alone.
        if (connecting) callback.onUpdate(-2, null);
        else {
            // Closing the previous socket also stops its handler thread and drops its pending
            // callbacks.
            if (socket != null) socket.close();
            connecting = true;
            // SocketCallbackAdapter reports each connection result to callback and forwards every
            // event to eventHandler.
            socket     = new RoomSocket(id, new SocketCallbackAdapter(this, callback));
        }
    }

    public final void sendMessage(UpdateCallback callback, String message) {
        RoomSocket s = socket;
        if (s == null) return;
        try {
            String k = sessionKey;
            s.sendMessage(new UpdateForwarderB(callback), k, message);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces the listener that eventHandler reads on every incoming event.
     */
    public final void setListener(RoomListener r) {
        listener = r;
    }

    // ~~ Handle WebSocket communication.
    static final class RoomSocket {

        /**
         * Receives connection state and every message that is not a reply to a pending request.
         */
        interface Listener {
            void onConnected(boolean connected);
            void onMessage2(JSONObject r);
        }

        /**
         * One-shot reply handler, stored in types under the request tag.
         */
        interface ResponseCallback {
            void onResponse(int code, JSONObject json);
        }

        private final WebSocket                       webSocket;
        private final String                          roomKey;
        /**
         * Maps a request tag to its pending callback; entries are added when a request is sent and
         * removed when their reply is dispatched or the socket is closed.
         */
        private final HashMap<String, ResponseCallback> types   = new HashMap<>();
        private final OkHttpClient                    httpClient;
        private final HandlerThread                   handlerThread;
        private final Handler                         handler;
        private final Listener                        listener;
        /**
         * Set by close() so that the close and failure callbacks following an intentional close do
         * not report a disconnect; volatile because OkHttp threads read it.
         */
        private volatile boolean                      closed;

        static String getRoomKey(RoomSocket s) {
            return s.roomKey;
        }

        static Handler getHandler(RoomSocket s) {
            return s.handler;
        }

        static Listener getListener(RoomSocket s) {
            return s.listener;
        }

        // Replies carrying a known tag go to their callback, everything else to the listener.
        static void dispatchResponse(RoomSocket s, JSONObject req) throws JSONException {
            // A message counts as a reply only when it carries both the result code "r" and the
            // tag "m" and that tag is still pending. The callback is removed before it runs, so a
            // repeated reply with the same tag goes to the listener instead.
            if (req.has("r") && req.has("m")) {
                int r = req.getInt("r");
                String m = req.getString("m");
                if (s.types.containsKey(m)) {
                    ResponseCallback callback = s.types.get(m);
                    s.types.remove(m);
                    callback.onResponse(r, req);
                    return;
                }
            }
            s.listener.onMessage2(req);
        }

        /**
         * Construction starts the connection: a WebSocket is opened to an address built from the
         * room key k, and a dedicated HandlerThread is started for sending and for processing
         * incoming text.
         */
        public RoomSocket(String k, Listener l) {

            // 1. Initialize Web Socket Listener.
            WebSocketListener listener1 = new WebSocketListener() {

                @Override
                public final void onOpen(WebSocket webSocket, Response response) {
                    RoomSocket.getListener(RoomSocket.this).onConnected(true);
                }

                @Override
                public final void onMessage(WebSocket w, String s) {
                    // Incoming text is not parsed here but posted as a RoomUpdateTask of kind 2 to
                    // the socket's handler thread, which keeps processing off OkHttp's reader
                    // thread and in order with outgoing requests.
                    getHandler(RoomSocket.this).post(new RoomUpdateTask(2, RoomSocket.this, s));
                }

                @Override
                public final void onFailure(WebSocket w, Throwable t, Response response) {
                    t.printStackTrace();
                    // After an intentional close the failure is only logged.
                    if (closed) return;
                    getListener(RoomSocket.this).onConnected(false);
                }

                @Override
                public final void onClosing(WebSocket webSocket, int code, String reason) {
                    // OkHttp can call both onClosing and onClosed for one remote closure, so a
                    // disconnect can be reported as false twice.
                    if (closed) return;
                    getListener(RoomSocket.this).onConnected(false);
                }

                @Override
                public final void onClosed(WebSocket w, int code, String reason) {
                    if (closed) return;
                    RoomSocket.getListener(RoomSocket.this).onConnected(false);
                }
            };

            roomKey    = k;
            listener   = l;

            // 2. Initialize & Connect WebSocket
            UserInfoCache.getHostCallback();
            // The room key is part of the path, and the address is passed through CdnConfig.route
            // before use.
            String u = "wss://voice-rooms.example" + "/chatroom/" + k + "/a";

            // 2.1 Initialize OkHttpClient.
            httpClient = new OkHttpClient.Builder()
                    .pingInterval(25, TimeUnit.SECONDS)    // Send ping messages every 25 seconds.
                    .readTimeout (  0, TimeUnit.MILLISECONDS) // Disable read timeout to keep the connection open.
                    .build();

            // 2.2 Create the WebSocket instance.
            Request re = new Request.Builder()
                    .url(CdnConfig.route(u))
                    .build();
            // newWebSocket connects asynchronously; the results arrive through listener1.
            webSocket = httpClient.newWebSocket(re, listener1);

            // 3. Initialize Handler (off main thread).
            handlerThread = new HandlerThread("RoomHandler");
            // The thread must be started before getLooper() is called, otherwise there is no
            // looper for the Handler.
            handlerThread.start();
            handler = new Handler(handlerThread.getLooper());
        }

        /**
         * k is the JSON text that is sent and json is the request tag under which callback is
         * stored; every caller passes (callback, json.toString(), tag).
         */
        private void postRequest(ResponseCallback callback, String k, String json) {
            // Both steps run on the handler thread, so the callback is registered before the
            // request leaves and requests go out in posting order; registration is skipped when
            // the tag is empty or, as for leave, the callback is null.
            handler.post(() -> {

                // Register the callback under the request's tag.
                if (!TextUtils.isEmpty(json) && callback != null) types.put(json, callback);

                // Send the JSON data to the WebSocket.
                webSocket.send(k);
            });
        }

        /**
         * Close ROOM, client states.
         */
        public final void close() {
            // closed is set first so that the close callbacks triggered by the next line are
            // ignored.
            closed = true;
            // 1000 is the WebSocket normal-closure status.
            webSocket.close(1000, "close");  // Close the WebSocket connection.
            // Stops the dispatcher threads of this socket's own OkHttpClient.
            httpClient.dispatcher().executorService().shutdown();
            // Looper.quit discards messages still queued, so requests posted but not yet sent are
            // dropped.
            handlerThread.quit(); // stops Handler thread (calls Looper.quit)
            // Pending callbacks are dropped without being called.
            types.clear();       // Clear the message types hashmap.
        }

        /**
         * Example: seats {2,4,7} gives "d":"2,4,7"; an empty array throws
         * ArrayIndexOutOfBoundsException on seats[0] before anything is queued.
         */
        public final void editSeats(String key, int[] seats, UpdateForwarderC callback) throws JSONException {
            JSONObject json     = new JSONObject();
            json.put("cmd", "edit");
            json.put("k"  , key);

            StringBuilder posS = new StringBuilder();
            posS.append(seats[0]);
            for (int i = 1 ; i < seats.length ; i++) {
                posS.append(",");
                posS.append(seats[i]);
            }
            json.put("d", posS.toString());

            // The unique tag goes into the message as "m" and also keys the callback, so the
            // server's reply can be matched.
            String n = RoomIdUtil.uniqueTag("edit");
            json.put("m", n);
            postRequest(callback, json.toString(), n);
        }

        /**
         * Send Gift to someone.
         */
        public final void sendGift(String key, String targetUserId, int count, String gift,
                            TypedUpdateCallback callback) throws JSONException {
            JSONObject json = new JSONObject();
            json.put("cmd"           , "gift");
            json.put("k"             , key);

            // An empty or null receiver is sent as "0", the value the gift event handler turns
            // back into no receiver.
            if (TextUtils.isEmpty(targetUserId)) json.put("t",  "0");
            else                                 json.put("t",  targetUserId);

            // "n" is left out for a single gift, and the receiving side defaults a missing "n" to
            // 1; a count of 0 or below is also sent without "n".
            if (count > 1) json.put("n", count);
            json.put("d"             , gift);

            String m = RoomIdUtil.uniqueTag("gift_");
            json.put("m"             , m);
            postRequest(callback, json.toString(), m);
        }

        /**
         * Joins the room.
         */
        public final void join(String id, String nn, String img, int g, String sect,
                        String sign, long ut, long t, OwnerUpdateCallback c) {
            // Unlike the other commands, join catches its own JSONException, so a failed build is
            // only logged and the callback is never called.
            try {
                JSONObject json = new JSONObject();
                json.put("cmd"     , "join"       );
                json.put("k"       , id           );
                json.put("n"       , nn           );
                // A missing signature is sent as an empty "sm", while the image and the password
                // are left out entirely when empty.
                json.put("sm"      , TextUtils.isEmpty(sign) ? "" : sign);
                json.put("ut"      , ut           );
                json.put("nn"      , t            );
                if (!TextUtils.isEmpty(img)) json.put("img", img);
                json.put("g"       , g            );
                if (!TextUtils.isEmpty(sect)) json.put("pwd"     , sect);

                String m = RoomIdUtil.uniqueTag("join");
                json.put("m"           , m          );
                postRequest(c, json.toString(), m);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        /**
         * Kick Someone.
         */
        public final void kick(String key, String targetUserId, int pos,
                        ForwardingJsonCallback callback) throws JSONException {
            JSONObject json = new JSONObject();
            json.put("cmd" , "kick");
            json.put("k"   , key   );
            json.put("t"   , targetUserId);
            json.put("p"   , pos   );
            String m = RoomIdUtil.uniqueTag("kick");
            json.put("m"   , m  );
            postRequest(callback, json.toString(), m);
        }

        /**
         * Leaves the room.
         */
        public final void leave(String key) throws JSONException {
            JSONObject json = new JSONObject();
            json.put("cmd"           , "leave");
            json.put("k"             , key  );
            String m = RoomIdUtil.uniqueTag("leave");
            json.put("m"             , m    );
            // No callback is stored for the leave tag.
            postRequest(null, json.toString(), m);
        }

        public final void standUp(String key, int pos, TypedUpdateCallback callback) throws JSONException {
            JSONObject json = new JSONObject();
            // Standing up is cmd "down", the same name as the event that clears a seat.
            json.put("cmd" , "down");
            json.put("k"   , key   );
            json.put("p"   , pos   );
            String m = RoomIdUtil.uniqueTag("down");
            json.put("m"           , m);
            postRequest(callback, json.toString(), m);
        }

        public final void sitDown(String key, ForwardingJsonCallback callback) throws JSONException {
            JSONObject json = new JSONObject();
            // Sitting down is cmd "up" with no position; setSeat sends the same cmd with "p" and
            // "pts".
            json.put("cmd"           , "up");
            json.put("k"             , key);
            String m = RoomIdUtil.uniqueTag("seat");
            json.put("m"             , m  );
            postRequest(callback, json.toString(), m);
        }

        public final void forbid(String key, String targetUserId, int dur,
                          EmptyJsonCallback callback) throws JSONException {
            JSONObject json = new JSONObject();
            json.put("cmd"           , "forbid");
            json.put("k"             , key);
            json.put("t"             , targetUserId);
            json.put("dur"           , dur);
            String m = RoomIdUtil.uniqueTag("forbid");
            json.put("m"             , m);
            postRequest(callback, json.toString(), m);
        }

        /**
         * Sets a seat position.
         */
        public final void setSeat(String key, int pos, int rp, UpdateForwarderA callback) throws JSONException {
            JSONObject json = new JSONObject();
            json.put("cmd" , "up");
            json.put("k"   , key);
            json.put("p"   , pos);
            json.put("pts" , rp );
            String m = RoomIdUtil.uniqueTag("set_seat");
            json.put("m"   , m  );
            postRequest(callback, json.toString(), m);
        }

        public final void sendMessage(UpdateForwarderB callback,
                               String key, String message) throws JSONException {
            JSONObject json = new JSONObject();
            json.put  ("cmd"           , "msg"); // send
            json.put  ("k"             , key ); // current room
            String m = RoomIdUtil.uniqueTag("msg");
            json.put  ("m"             , m); // request tag
            json.put  ("d"             , message); // message
            postRequest(callback, json.toString(), m);
        }
    }
}
