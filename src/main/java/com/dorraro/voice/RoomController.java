/*
 * Runs a voice chat room on the client. One process-wide instance joins and leaves rooms through
 * RoomClient, drives the voice engine, and publishes room details, members, admins, mute,
 * level-up, rank and command state as LiveData for the UI. Server replies come back through the
 * static on... methods, which update the seat slots and chat rows held in ChatRoomManager and tell
 * the attached view, cast to BaseChatRoomActivity, to refresh. Seat, kick and admin-set edits are
 * posted to a background HandlerThread, where RoomHandler keeps the voice channel joined only
 * while a seat is occupied and schedules idle timeouts. Callers get the instance, attach a view
 * and call enterRoom, which loads room info on success; they then act on seats and call reset to
 * leave.
 */
package com.dorraro.voice;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.SparseArray;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.MutableLiveData;

import call.UpdateCallback;

import app.chat.CdnConfig;

import app.chatroom.BlockRequest;
import app.chatroom.RoomOptionRequest;

import com.bumptech.glide.Glide;
import com.melrabex.chatroulette.request.BaseRequest;
import com.melrabex.chatroulette.request.JsonRequest;
import com.velbetro.sayhi.ChatDataHelper;
import com.velbetro.sayhi.SessionManager;
import com.velbetro.sayhi.TrackingInstant;

import common.customview.AlertUtil;

import io.agora.chatroom.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ExecutionException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.pagelist.GiftConfig;

import app.room.ActivityIntTask;
import app.room.DualActionUpdateListener;
import app.room.FlaggedRoomUpdateListener;
import app.room.IgnoringUpdateListener;
import app.room.MultiActionUpdateListener;
import app.room.NoOpUpdateCallback;
import app.room.RoomActionUpdateListener;
import app.room.RoomEventListener;
import app.room.RoomStringTask;
import app.room.RoomUpdateCallback;
import app.room.RoomUpdateDispatcher;
import app.room.RoomUpdateListener;
import app.room.SafeCallbackRunner;
import app.room.SilentUpdateListener;
import app.room.UiThreadUpdateListener;
import app.room.UserInfoCache;

import app.chatroom2.ChatRoomDetail;
import app.chatroom2.ChatRoomManager;
import app.chatroom2.ChatRoomMember;
import app.chatroom2.ChatRoomOption;
import app.chatroom2.ChatRoomSummary;
import app.chatroom2.ChatUserInfo;

import androidx.core.util.Pair;

public final class RoomController {

    /**
     * Seat cost meaning free. points starts filled with it, and seats are requested at this cost
     * whenever messages.isDefault() is true.
     */
    public static final int NONE = 0;
    /**
     * Signalling client for joining rooms, seats, chat and gifts. It is opened with
     * BaseRequest.sSessionId, either in the constructor or later.
     */
    private final RoomClient roomClient;
    /**
     * Wraps handler, so seat slot edits, kicks and heartbeat timers run on its thread.
     */
    private final RoomHandler rHandler;
    /**
     * Bound to the looper of the "ch_manage" HandlerThread started in the constructor; tasks
     * posted here edit speakers and the seat slots.
     */
    private final Handler handler;
    private final RoomRtcManager voiceEngine;
    /**
     * Holds the chat rows, the seat slots and the per-user flags. Seat indices into getSlots() are
     * the same indices used for points.
     */
    private final ChatRoomManager messages = new ChatRoomManager();
    /**
     * Current room detail. The mutators below change the object in place and call setValue, so
     * they must run on the main thread; background paths use postValue instead.
     */
    private final MutableLiveData<ChatRoomDetail> roomInfoLive = new MutableLiveData<>();
    /**
     * enterRoom posts a one-element array holding an empty string to clear it.
     */
    private final MutableLiveData<String[]> commandLive = new MutableLiveData<>();
    private final MutableLiveData<Boolean> muteLive = new MutableLiveData<>();
    /**
     * Carries {room key, userLimit as text}. onRoomInfoLoaded posts it only when the detail's
     * loadTime is newer than lastLevelTs.
     */
    private final MutableLiveData<String[]> levelUpLive = new MutableLiveData<>();
    /**
     * Member list of the current room. removeMember replaces it with an edited copy instead of
     * changing the list in place.
     */
    private final MutableLiveData<ArrayList<ChatUserInfo>> membersLive = new MutableLiveData<>();
    /**
     * Admin ids for observers. It is given fresh sets (copies, new sets or detail.admins), not the
     * speakers set itself.
     */
    private final MutableLiveData<Set<String>> adminsLive = new MutableLiveData<>();
    private final MutableLiveData<long[]> rankLive = new MutableLiveData<>();
    /**
     * True between a successful enterRoom and reset; refreshRoomInfo does nothing while it is
     * false.
     */
    private boolean joined = false;
    /**
     * Receiver of room updates, set by attachView. It may be null, and the code casts it to
     * BaseChatRoomActivity when it is used.
     */
    private RoomEventListener view;
    /**
     * Rows waiting to be replayed by flushRecentMessages: index 0 is the room key, 3 the gift id,
     * 5 a time in milliseconds and 6 the message type.
     */
    private final ArrayList<String[]> recentMessages = new ArrayList<>();
    /**
     * Pairs of user id and last recorded enter time, read by shouldRecord to throttle repeats.
     */
    private final ArrayList<Pair<String, Long>> recentJoins = new ArrayList<>();
    /**
     * User ids copied from the room's admins. isSpeaker and the permission checks in lockSeat,
     * unlockSeat and kickUser read this set.
     */
    private final HashSet speakers = new HashSet<>();
    /**
     * Point cost of each of the ten seats, indexed by seat. onPointsLoaded overwrites entries from
     * the server.
     */
    private final int[] points;

    /**
     * Value returned by a successful enter; it is passed to the voice engine when joining the
     * channel.
     */
    private String currentSessionId = null;
    /**
     * loadTime of the last room detail that posted a level-up, or -1 until the first one does.
     */
    private long lastLevelTs = -1;

    private final Context context;
    /**
     * The single instance made by getInstance.
     */
    private static RoomController instance;

    private RoomController(Context context) {
        RoomEventCallback callback = new RoomEventCallback(this);
        RoomRtcManager.RoomRtcCallback rtcCallback = new RoomRtcCallback(this);

        // Keeps the application context, so the process-wide instance does not hold on to the
        // activity that created it.
        this.context = context.getApplicationContext();

        // Background thread for seat and admin work; its Handler is shared by this class and
        // RoomHandler.
        final HandlerThread thread = new HandlerThread("ch_manage");
        thread.start();
        this.handler = new Handler(thread.getLooper());
        this.rHandler = new RoomHandler(handler);
        GiftConfig.baseUrl = "https://cdn.example/";

        // The voice engine is initialised and given the callback that maps its numeric uids to
        // members through findMember.
        voiceEngine = RoomRtcManager.getInstance(context);
        voiceEngine.initEngine();
        voiceEngine.setCallback(rtcCallback);
        roomClient = RoomClient.getInstance(context);
        // The listener is set before the socket opens: its connect event reads it.
        roomClient.setListener(callback);
        // With an active session the client opens now. Otherwise it waits for the session callback
        // registered below.
        if (UserInfoCache.isSessionActive()) {
            roomClient.open(BaseRequest.sSessionId);
        } else {
            // open the room client once a session is available
            SessionManager.addCallback(new SafeCallbackRunner(new RoomUpdateDispatcher(this, 1)));
        }

        // All ten seats start free (NONE) until onPointsLoaded fills in the costs.
        points = new int[10];
        Arrays.fill(points, NONE);

        // initialize local admin set
        adminsLive.postValue(new HashSet<>());
    }

    /**
     * Creates the instance on first use under a double-checked lock, so the context only matters
     * on that first call. With reconnect, an existing instance reopens its client with the current
     * session id; a new instance opens itself in the constructor, or later once a session is
     * active.
     */
    public static RoomController getInstance(Context context, boolean reconnect) {
        RoomController current = instance;
        if (current == null) {
            synchronized (RoomController.class) {
                if (instance == null) {
                    instance = new RoomController(context);
                }
            }
        } else if (reconnect) {
            current.roomClient.open(BaseRequest.sSessionId);
        }
        return instance;
    }

    /**
     * The static accessors from here to checkLevelOf give this package's helper tasks and
     * callbacks access to private state. They return the live objects themselves, not copies.
     */
    static MutableLiveData getCommandLiveOf(RoomController rc) {
        return rc.commandLive;
    }

    static ChatRoomManager getMessagesOf(RoomController rc) {
        return rc.messages;
    }

    static Context getContextOf(RoomController rc) {
        return rc.context;
    }

    static RoomEventListener getViewOf(RoomController rc) {
        return rc.view;
    }

    static ArrayList getRecentMessagesOf(RoomController rc) {
        return rc.recentMessages;
    }

    static MutableLiveData getMuteLiveOf(RoomController rc) {
        return rc.muteLive;
    }

    static MutableLiveData getRoomInfoLiveOf(RoomController rc) {
        return rc.roomInfoLive;
    }

    static MutableLiveData getLevelUpLiveOf(RoomController rc) {
        return rc.levelUpLive;
    }

    static long getLastLevelTsOf(RoomController rc) {
        return rc.lastLevelTs;
    }

    static RoomHandler getRHandlerOf(RoomController rc) {
        return rc.rHandler;
    }

    static RoomRtcManager getVoiceEngineOf(RoomController rc) {
        return rc.voiceEngine;
    }

    static String getSessionIdOf(RoomController rc) {
        return rc.currentSessionId;
    }

    static RoomClient getRoomClientOf(RoomController rc) {
        return rc.roomClient;
    }

    static MutableLiveData getMembersLiveOf(RoomController rc) {
        return rc.membersLive;
    }

    static MutableLiveData getRankLiveOf(RoomController rc) {
        return rc.rankLive;
    }

    static void setLastLevelTsOf(RoomController rc, long lastLevelTs) {
        rc.lastLevelTs = lastLevelTs;
    }

    static void checkLevelOf(RoomController rc, long oldLevelUpTime, long newLevelUpTime) {
        rc.checkLevel(oldLevelUpTime, newLevelUpTime);
    }

    /**
     * An empty or null room id does nothing. The reply goes to onRoomInfoLoaded. welcome is true
     * only after enterRoom, which makes it add the entry, rules and announcement rows; refreshes
     * pass false.
     */
    private void loadRoomInfo(String roomId, boolean welcome) {
        if (TextUtils.isEmpty(roomId)) {
            return;
        }
        UpdateCallback updateCallback = (errorCode, value) -> onRoomInfoLoaded(RoomController.this, welcome, errorCode, value);
        RoomOptionRequest.updateOptions(context, roomId, true, false, updateCallback);
    }

    /**
     * A level-up is shown only when all of these hold: both times are non-negative, a room key is
     * set, that key has no upper prefix according to UserInfoCache, and the formatted levels
     * differ. onMessageSent passes -1 when the reply has no exp, which stops here.
     */
    private void checkLevel(long oldLevelUpTime, long newLevelUpTime) {
        if (oldLevelUpTime < 0 || newLevelUpTime < 0) {
            return;
        }
        if (roomClient.getSessionKey() == null) {
            return;
        }
        if (UserInfoCache.hasUpperPrefix(roomClient.getSessionKey())) {
            return;
        }
        final String oldLevel = ChatRoomSummary.formatLevel(oldLevelUpTime);
        final String newLevel = ChatRoomSummary.formatLevel(newLevelUpTime);
        if (TextUtils.equals(oldLevel, newLevel)) {
            return;
        }
        // Runs on CdnConfig.executor because playLevelUp blocks until its animation download
        // finishes.
        CdnConfig.executor.execute(() -> playLevelUp(RoomController.this, oldLevelUpTime, newLevelUpTime));
    }

    /**
     * Toggles the lock of a certain seat.
     *
     * @param seat
     */
    private void setSeatMute(final int seat, final boolean muted, final UpdateCallback callback2) {
        // Builds the full ten-seat map sent to editSeats: 0 for a seat that is or becomes closed,
        // 1 for the rest. The target seat takes the new value and every other seat keeps its
        // current state. Example: muting seat 3 while seat 5 is flagged gives
        // [1,1,1,0,1,0,1,1,1,1].
        final RoomController controller = RoomController.this;
        final int[] seatInfo = new int[10];
        final ChatRoomOption[] seats = messages.getSlots();
        for (int i = 0; i < seatInfo.length; ++i) {
            if (i == seat) {
                seatInfo[i] = muted ? 0 : 1;
            } else {
                // An empty slot is sent as open; only a flagged slot is sent as 0.
                final ChatRoomOption s2 = seats[i];
                if (s2 == null) {
                    seatInfo[i] = 1;
                } else {
                    seatInfo[i] = s2.isFlag() ? 0 : 1;
                }
            }
        }
        // FlaggedRoomUpdateListener receives the editSeats result together with the seat, the new
        // state and the caller's callback.
        final UpdateCallback callback = new FlaggedRoomUpdateListener(controller, seat, muted, callback2);
        roomClient.editSeats(seatInfo, callback);
    }

    /**
     * On success, the reply's room detail is parsed only to get the room name for the notice. A
     * type 6 row tied to roomId is then added, notifying the list only when a view is attached.
     * Error codes and JSON failures add nothing.
     */
    public static void onAdminSetResult(RoomController rc, boolean setAdmin, String roomId, int errorCode, Object value) {
        Context context = rc.context;
        if (errorCode == 0) {
            try {
                // value must be the RoomOptionRequest whose response carries "d" and, optionally,
                // "ts".
                JsonRequest request = (RoomOptionRequest) value;
                String string = context.getString(setAdmin ? R.string.ch_msg_set_admin_me : R.string.ch_msg_remove_admin_me,
                        new ChatRoomDetail(context, request.response.getJSONObject("d"),
                        request.response.optLong("ts", System.currentTimeMillis())).name);
                ChatRoomMember message = new ChatRoomMember(6, string, roomId);
                rc.messages.addItem(message, rc.view != null);
                RoomEventListener view = rc.view;
                if (view != null) {
                    ((BaseChatRoomActivity) view).onMessagesChanged();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Resources.NotFoundException e) {
                // the notice is skipped when the text is missing
            }
        }
    }

    /**
     * Replays the saved rows into the view. Each matching row plays its gift and adds a row before
     * onMessagesChanged; afterwards the list is emptied, which also drops rows that were too old
     * or from another room. Example: a row stamped four minutes ago for the current room key is
     * shown, while one stamped six minutes ago is only discarded.
     */
    public static void flushRecentMessages(RoomController rc, RoomEventListener view) {
        long now = System.currentTimeMillis();
        ArrayList<String[]> list = rc.recentMessages;
        for (String[] args : list) {
            // replay only messages of the current room from the last 5 minutes
            if (now - Long.parseLong(args[5]) < 300_000L && TextUtils.equals(rc.roomClient.getSessionKey(), args[0])) {
                int type = Integer.parseInt(args[6]);
                BaseChatRoomActivity activity = (BaseChatRoomActivity) view;
                activity.playGift(args[3]);
                ChatRoomMember aMessage = new ChatRoomMember(type, args[1], args[2], args[3]);
                rc.messages.addItem(aMessage, false);
                activity.onMessagesChanged();
            }
        }
        list.clear();
    }

    /**
     * Blocks until the animation is in the download cache, so it must run off the main thread;
     * checkLevel uses an executor for this. A failed or interrupted download shows no notice.
     */
    public static void playLevelUp(RoomController rc, long oldLevelTime, long newLevelTime) {
        ChatRoomMember message;
        try {
            // preload the animation before the notice is shown
            Glide.with(rc.context).downloadOnly().load("https://cdn.example/0banner/level_up.mp4").submit().get();
            // Type 5 row whose content joins both times with a comma, so 100 and 250 give
            // "100,250". It uses the same sender id as the rules rows.
            message = new ChatRoomMember(5, oldLevelTime + "," + newLevelTime, "10003");
        } catch (ExecutionException ex) {
            ex.printStackTrace();
            return;
        } catch (InterruptedException ex) {
            ex.printStackTrace();
            return;
        }
        // With a view attached, the list is notified and onMessagesChanged is called; otherwise
        // the row is stored silently.
        if (rc.view != null) {
            rc.messages.addItem(message, true);
            ((BaseChatRoomActivity) rc.view).onMessagesChanged();
        } else {
            rc.messages.addItem(message, false);
        }
    }

    /**
     * Does nothing unless the user is in UserInfoCache and the list is set. Removal matches the
     * cached object by equals, and a new list is set so observers see a change; because of
     * setValue this must be called on the main thread.
     */
    public static void removeMember(RoomController rc, String userId) {
        ChatUserInfo user = UserInfoCache.getCachedUser(userId);
        MutableLiveData<ArrayList<ChatUserInfo>> members = rc.membersLive;
        ArrayList<ChatUserInfo> list = members.getValue();
        if (list != null && user != null) {
            ArrayList<ChatUserInfo> n = new ArrayList<>(list);
            n.remove(user);
            members.setValue(n);
            // Example: removing one of 3 members leaves 2, so onUsersChanged(true) cancels the
            // idle timeout. Removing one of 2 leaves 1, so a timeout is scheduled if the voice
            // channel is joined.
            rc.rHandler.onUsersChanged(n.size() > 1);
        }
    }

    public static void onEnterResult(RoomController rc, String roomId, MutableLiveData result, int errorCode, Object value) {
        // error 417 is handled like a successful entry
        if (errorCode != 0 && errorCode != 417) {
            // A failed entry turns tracking off again after enterRoom turned it on.
            TrackingInstant.enabled = false;
        } else {
            Objects.toString(value);
            // Success caches the current user built from UserInfoCache and stores the session id
            // (value must be a String). It then shows the user's own entry on the UI thread, marks
            // the room joined and loads room info with welcome on.
            ChatUserInfo me = new ChatUserInfo(UserInfoCache.userLevel, UserInfoCache.currentUserId,
                    UserInfoCache.chatRoomId, UserInfoCache.ownerId);
            me.extra = UserInfoCache.avatarUrl;
            me.joinTime = UserInfoCache.lastSyncTime;
            UserInfoCache.cacheUser(me);
            rc.currentSessionId = (String) value;
            RoomEventListener view = rc.view;
            if (view != null) {
                BaseChatRoomActivity activity = (BaseChatRoomActivity) view;
                activity.runOnUiThread(new RoomStringTask(1, activity, UserInfoCache.currentUserId));
            }
            rc.joined = true;
            rc.loadRoomInfo(roomId, true);
        }
        // The code is posted in every case, so callers of enterRoom see 417 as well as real
        // failures.
        result.postValue(errorCode);
    }

    /**
     * After a successful stand-up, the user is cleared from the seats on the controller thread and
     * the engine gets role 2. Role 2 is set wherever the user loses a seat; onTakeSeatResult sets
     * 1.
     */
    public static void onLeaveSeatResult(RoomController rc, String userId, int errorCode) {
        if (errorCode == 0) {
            rc.rHandler.postKick(userId);
            rc.voiceEngine.setClientRole(2);
        }
    }

    /**
     * Copies the "d" array into points by seat index, so the array must have at most ten entries;
     * a shorter one leaves later seats at their old costs. callback hears success only after the
     * whole copy. Error codes, non-JSON values and parse failures do not call it.
     */
    public static void onPointsLoaded(RoomController rc, UpdateCallback callback, int errorCode, Object value) {
        if (errorCode == 0 && value instanceof JSONObject) {
            try {
                JSONArray jsonArray = ((JSONObject) value).getJSONArray("d");
                for (int i = 0; i < jsonArray.length(); i++) {
                    rc.points[i] = jsonArray.getInt(i);
                }
                if (callback != null) {
                    callback.onUpdate(0, null);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * On success, publishes the parsed detail and members, caches every member row, and posts the
     * seat map and admin set to the controller thread. On welcome it also adds the entry, rules
     * and announcement rows. Error codes do nothing; JSON or missing-resource failures stop at the
     * failing step and keep the earlier steps.
     */
    public static void onRoomInfoLoaded(RoomController rc, boolean welcome, int errorCode, Object value) {
        RoomHandler rHandler = rc.rHandler;
        ChatRoomManager messages = rc.messages;
        Context context = rc.context;
        if (errorCode == 0) {
            try {
                JsonRequest request = (RoomOptionRequest) value;
                JSONObject jsonObject = request.response.getJSONObject("d");
                long ts = request.response.optLong("ts", System.currentTimeMillis());
                ChatRoomDetail detail = new ChatRoomDetail(context, jsonObject, ts);
                rc.roomInfoLive.postValue(detail);
                ArrayList<ChatUserInfo> members = detail.memberList;
                rc.membersLive.postValue(members);
                // Uses the parsed list's size because postValue delivers later. More than one
                // member cancels the idle timeout.
                rHandler.onUsersChanged(members.size() > 1);
                String key = detail.key;
                // Example: lastLevelTs is -1 and the first load has loadTime 5000, so 5000 is
                // stored and {key, userLimit} is posted. A refresh with the same loadTime posts
                // nothing.
                if (detail.loadTime > rc.lastLevelTs) {
                    rc.lastLevelTs = detail.loadTime;
                    rc.levelUpLive.postValue(new String[]{key, String.valueOf(detail.userLimit)});
                }
                // Sets the room key on the message manager before the member rows and notices are
                // added.
                messages.setCurrentRoomId(key);
                for (String[] row : (ArrayList<String[]>) detail.members) {
                    // Member rows are string arrays: 0 is the user id, 1 and 2 go to ChatUserInfo
                    // in swapped order, 3 is a numeric level, 4 is extra and 5 is a join time.
                    ChatUserInfo user = new ChatUserInfo(Integer.parseInt(row[3]), row[0], row[2], row[1]);
                    user.extra = row[4];
                    user.joinTime = Long.parseLong(row[5]);
                    Long.parseLong(row[6]);
                    UserInfoCache.cacheUser(user);
                    // Each member's entry is shown on the UI thread through RoomStringTask 1, the
                    // same task onEnterResult uses for the user's own entry.
                    RoomEventListener view = rc.view;
                    if (view != null) {
                        BaseChatRoomActivity activity = (BaseChatRoomActivity) view;
                        activity.runOnUiThread(new RoomStringTask(1, activity, row[0]));
                    }
                }
                // The seat map is applied on the controller thread, and welcome is passed on as
                // the tracking flag.
                rHandler.postSeatUpdate(detail.attributes, welcome);
                // Admin sync runs on the controller thread, where reset and onAdminChanged also
                // edit speakers.
                rc.handler.post(() -> syncAdmins(rc, detail));
                if (welcome) {
                    RoomEventListener view = rc.view;
                    if (view != null) {
                        BaseChatRoomActivity activity = (BaseChatRoomActivity) view;
                        // Task 0 runs with the current user id; onEnterResult has already run task
                        // 1 for the same id.
                        activity.runOnUiThread(new RoomStringTask(0, activity, UserInfoCache.currentUserId));
                        String rules = context.getString(R.string.ch_first_msg_rules, detail.name);
                        // Rules and announcement rows are type 4, under the same sender id as the
                        // level-up row.
                        messages.addItem(new ChatRoomMember(4, rules, "10003"), true);
                        if (!TextUtils.isEmpty(detail.announcement)) {
                            // The announcement is placed under its heading with an HTML line break
                            // and wrapped in the bold green string resource. An empty announcement
                            // adds no row.
                            String announcement = context.getString(R.string.bold_text_green,
                                    context.getString(R.string.ch_room_announcement) + "<br>" + detail.announcement);
                            messages.addItem(new ChatRoomMember(4, announcement, "10003"), true);
                        }
                        ((BaseChatRoomActivity) rc.view).onMessagesChanged();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Resources.NotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Handles a gift reply. A JSON value must contain "pts"; without it the exception is caught
     * inside the try and the callback is skipped. type receives the gift count from sendGift. The
     * gift animation and row are added only when a view is attached, but the callback gets the
     * code either way.
     */
    public static void onMessageSent(RoomController rc, String content, String giftId, int type, UpdateCallback callback, int errorCode, Object value) {
        try {
            if (errorCode == 0) {
                if (value instanceof JSONObject) {
                    JSONObject object = (JSONObject) value;
                    int pts = object.getInt("pts");
                    // ts falls back to server time, exp to -1 and exp0 to exp. A reply without
                    // exp0 therefore compares a value with itself and shows no level-up.
                    long ts = object.optLong("ts", ChatDataHelper.getServerTime());
                    long exp = object.optLong("exp", -1L);
                    // Example: exp0 900 and exp 1200 go to checkLevel, which shows a notice only
                    // if formatLevel renders them differently.
                    rc.checkLevel(object.optLong("exp0", exp), exp);
                    if (exp >= 0L) {
                        // The detail is changed on the main looper because setValue requires the
                        // main thread. The object is updated in place and set again so observers
                        // fire.
                        new Handler(Looper.getMainLooper()).post(() -> {
                            MutableLiveData<ChatRoomDetail> liveData = rc.roomInfoLive;
                            ChatRoomDetail detail = liveData.getValue();
                            if (detail != null) {
                                detail.expireTime = exp;
                                liveData.setValue(detail);
                            }
                        });
                    }
                    // pts and ts go to SessionManager even when exp is absent.
                    SessionManager.tryUpdateTimestamp(pts, ts);
                }
                RoomEventListener view = rc.view;
                if (view != null) {
                    ((BaseChatRoomActivity) view).playGift(giftId);
                    ChatRoomMember message = new ChatRoomMember(type, UserInfoCache.currentUserId, content, giftId);
                    rc.messages.addItem(message, rc.view != null);
                    ((BaseChatRoomActivity) rc.view).onMessagesChanged();
                }
            }
            callback.onUpdate(errorCode, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * On success, the lock change is applied locally on the controller thread. The callback, if
     * any, gets the code in every case.
     */
    public static void onSeatLocked(RoomController rc, int seat, boolean lock, UpdateCallback callback, int errorCode) {
        if (errorCode == 0) {
            rc.rHandler.postSeatLock(seat, lock);
        }
        if (callback != null) {
            callback.onUpdate(errorCode, null);
        }
    }

    /**
     * seat arrives as text and is parsed to an index. The local kick happens only when that slot
     * still holds userId, so a seat someone else has taken is left alone. The callback, if any,
     * gets the code and value either way.
     */
    public static void onUserRemovedFromSeat(RoomController rc, String seat, String userId, UpdateCallback callback, int errorCode, Object value) {
        if (errorCode == 0) {
            int index = Integer.parseInt(seat);
            ChatRoomOption option = rc.messages.getSlots()[index];
            if (option != null && TextUtils.equals(userId, option.getStringValue())) {
                rc.rHandler.postKick(userId);
            }
        }
        if (callback != null) {
            callback.onUpdate(errorCode, value);
        }
    }

    /**
     * Closes the seat after a successful stand-up; the editSeats result is ignored.
     */
    public static void onLeftBeforeLock(RoomController rc, int seat, int errorCode) {
        if (errorCode == 0) {
            rc.setSeatMute(seat, true, new IgnoringUpdateListener(1));
        }
    }

    /**
     * A cost of 0 takes the seat at once. A positive cost first asks for confirmation showing the
     * cost, then calls onInviteResult. A negative cost does nothing. Bad seat indices and other
     * exceptions are only logged.
     */
    public static void onSeatTapped(int seat, FragmentActivity activity, RoomController rc, String userId) {
        try {
            int cost = rc.points[seat];
            if (cost == 0) {
                rc.sendToBroadcaster(seat, new SilentUpdateListener(1), userId);
            } else if (cost > 0) {
                AlertUtil.showAlertDialog(activity,
                        activity.getString(R.string.ch_use_points_to_talk, String.valueOf(cost)),
                        activity.getString(live.aha.n.R.string.yes), (dialog, which) -> onInviteResult(rc, userId, seat, activity));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Changes the detail only when roomId is the current detail's key. Because of setValue, this
     * must run on the main thread.
     */
    public static void setEnabled(RoomController rc, String roomId, boolean enabled) {
        MutableLiveData<ChatRoomDetail> liveData = rc.roomInfoLive;
        ChatRoomDetail detail = liveData.getValue();
        if (detail != null && TextUtils.equals(roomId, detail.key)) {
            detail.flagged = enabled;
            liveData.setValue(detail);
        }
    }

    /**
     * Final step of moving between seats, after the old seat was already left. Success occupies
     * seat on the controller thread. Failure clears the user locally and sets role 2, since they
     * now hold no seat. callback gets the stand-up code and value, not the move result.
     */
    public static void onSeatMoved(RoomController rc, int seat, String userId, UpdateCallback callback, int standUpCode, Object standUpValue, int errorCode, Object value) {
        RoomHandler rHandler = rc.rHandler;
        if (errorCode == 0) {
            if (value instanceof JSONObject) {
                JSONObject object = (JSONObject) value;
                // A point update is applied only when the reply has pts; a missing ts then throws,
                // which is logged.
                if (object.has("pts")) {
                    try {
                        int pts = object.getInt("pts");
                        long ts = object.getLong("ts");
                        SessionManager.tryUpdateTimestamp(pts, ts);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            rHandler.postSeatOccupy(seat, UserInfoCache.currentUserId);
        } else {
            rHandler.postKick(userId);
            rc.voiceEngine.setClientRole(2);
        }
        if (callback != null) {
            callback.onUpdate(standUpCode, standUpValue);
        }
    }

    /**
     * Only a successful send adds the row. Failures are dropped without telling the caller.
     */
    public static void onChatSent(RoomController rc, String text, int errorCode) {
        if (errorCode == 0) {
            ChatRoomMember message = new ChatRoomMember(UserInfoCache.currentUserId, text);
            boolean notify = rc.view != null;
            rc.messages.addItem(message, notify);
            RoomEventListener view = rc.view;
            if (view != null) {
                ((BaseChatRoomActivity) view).onMessagesChanged();
            }
        }
    }

    /**
     * Replaces the contents of speakers only when they differ from detail.admins, and posts the
     * detail's own set. Repeated refreshes with unchanged admins therefore post nothing.
     */
    public static void syncAdmins(RoomController rc, ChatRoomDetail detail) {
        HashSet speakers = rc.speakers;
        if (!speakers.equals(detail.admins)) {
            speakers.clear();
            HashSet admins = detail.admins;
            speakers.addAll(admins);
            rc.adminsLive.postValue(admins);
        }
    }

    /**
     * On success, the user is cleared from any seat, RoomEventTask 3 runs on the main looper, and
     * the view is refreshed through RoomStringTask 1 with no user id. The callback, if any, gets
     * the code either way.
     */
    public static void onBlockResult(RoomController rc, String userId, UpdateCallback callback, int errorCode, Object value) {
        if (errorCode == 0) {
            if (rc.messages.indexOfSlot(userId) >= 0) {
                rc.rHandler.postKick(userId);
            }
            new Handler(Looper.getMainLooper()).post(new RoomEventTask(3, rc, userId));
            RoomEventListener view = rc.view;
            if (view != null) {
                BaseChatRoomActivity activity = (BaseChatRoomActivity) view;
                activity.runOnUiThread(new RoomStringTask(1, activity, null));
            }
        }
        if (callback != null) {
            callback.onUpdate(errorCode, value);
        }
    }

    /**
     * Reopens the room client after a successful session update, provided the session is active.
     */
    public static void onSessionUpdated(RoomController rc, int errorCode) {
        if (errorCode == 0 && UserInfoCache.isSessionActive()) {
            rc.roomClient.open(BaseRequest.sSessionId);
        }
    }

    /**
     * Runs after the paid-seat dialog is confirmed. The seat result goes to a RoomUpdateDispatcher
     * bound to activity.
     */
    public static void onInviteResult(RoomController rc, String userId, int seat, FragmentActivity activity) {
        rc.sendToBroadcaster(seat, new RoomUpdateDispatcher(activity, 2), userId);
    }

    /**
     * On success, the point balance is updated when present and the current user's flag is reset
     * to false if it was true. The seat is then occupied locally and the engine gets role 1. The
     * callback, if any, gets the code and value either way.
     */
    public static void onTakeSeatResult(RoomController rc, int seat, UpdateCallback callback, int errorCode, Object value) {
        if (errorCode == 0) {
            if (value instanceof JSONObject) {
                JSONObject object = (JSONObject) value;
                if (object.has("pts")) {
                    try {
                        int pts = object.getInt("pts");
                        long ts = object.getLong("ts");
                        SessionManager.tryUpdateTimestamp(pts, ts);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            ChatRoomManager messages = rc.messages;
            if (messages.hasFlag(UserInfoCache.currentUserId) && messages.getFlag(UserInfoCache.currentUserId)) {
                messages.setFlag(UserInfoCache.currentUserId, false);
            }
            rc.rHandler.postSeatOccupy(seat, UserInfoCache.currentUserId);
            rc.voiceEngine.setClientRole(1);
        }
        if (callback != null) {
            callback.onUpdate(errorCode, value);
        }
    }

    /**
     * lockMode becomes 1 or 0 on the matching detail only. Because of setValue, this must run on
     * the main thread.
     */
    public final void setStatus(String roomId, boolean status) {
        MutableLiveData<ChatRoomDetail> liveData = this.roomInfoLive;
        ChatRoomDetail detail = liveData.getValue();
        if (detail != null && TextUtils.equals(roomId, detail.key)) {
            detail.lockMode = status ? 1 : 0;
            liveData.setValue(detail);
        }
    }

    /**
     * Blocks userId in the room the client is in; the reply goes through onBlockResult.
     */
    public final void blockUser(UpdateCallback callback, String userId) {
        String roomId = roomClient.getSessionKey();
        UpdateCallback updateCallback = (errorCode, value) -> onBlockResult(this, userId, callback, errorCode, value);
        BlockRequest.block(context, roomId, userId, true, updateCallback);
    }

    /**
     * Allowed only when messages.isDefault() is true or the current user is in speakers. An empty
     * or flagged seat is closed through setSeatMute. An open seat held by the current user is left
     * first and then closed; one held by another user is left as it is.
     */
    public final void lockSeat(int seat) {
        ChatRoomManager messages = this.messages;
        if (!messages.isDefault() && !speakers.contains(UserInfoCache.currentUserId)) {
            return;
        }
        ChatRoomOption option = messages.getSlots()[seat];
        if (option != null && !option.isFlag()) {
            String userId = option.getStringValue();
            // the current user leaves the seat before it is locked
            if (TextUtils.equals(UserInfoCache.currentUserId, userId)) {
                final UpdateCallback leave = new DualActionUpdateListener(0, this, userId);
                final UpdateCallback lock = new RoomActionUpdateListener(this, seat);
                // Both listeners get the same stand-up result, the leave listener first and then
                // the lock listener.
                roomClient.standUp(seat, (errorCode, value) -> {
                    leave.onUpdate(errorCode, value);
                    lock.onUpdate(errorCode, value);
                });
            }
        } else {
            setSeatMute(seat, true, new IgnoringUpdateListener(1));
        }
    }

    /**
     * Leaves the current room. It empties speakers and adminsLive on the controller thread, and
     * lowers userLimit by one, to no less than 0, when the detail belongs to the current room. It
     * then leaves the room and the voice channel, stops the music, clears members, timers and
     * messages, and turns tracking off.
     */
    public final void reset() {
        // A fresh set is posted so observers do not share speakers.
        HashSet admins = new HashSet<String>();
        handler.post(() -> {
            speakers.clear();
            adminsLive.postValue(admins);
        });
        ChatRoomDetail room = roomInfoLive.getValue();
        if (room != null) {
            if (TextUtils.equals(room.key, this.roomClient.getSessionKey())) {
                room.userLimit = Math.max(0, room.userLimit - 1);
                roomInfoLive.postValue(room);
            }
        }
        recentJoins.clear();
        this.roomClient.leaveRoom();
        this.voiceEngine.stopMusic();
        this.voiceEngine.leaveChannel();
        joined = false;
        ArrayList<ChatUserInfo> list = new ArrayList<>();
        membersLive.postValue(list);
        rHandler.stopHeartbeat();
        messages.reset();
        TrackingInstant.enabled = false;
    }

    public final MutableLiveData getRankLiveData() {
        return rankLive;
    }

    public final MutableLiveData getCommandLiveData() {
        return commandLive;
    }

    public final ChatRoomManager getMessages() {
        return messages;
    }

    public final String getSessionKey() {
        return roomClient.getSessionKey();
    }

    public final MutableLiveData getAdminsLiveData() {
        return adminsLive;
    }

    public final MutableLiveData getMembersLiveData() {
        return membersLive;
    }

    public final MutableLiveData getRoomInfoLiveData() {
        return roomInfoLive;
    }

    public final MutableLiveData getMuteLiveData() {
        return muteLive;
    }

    public final MutableLiveData getLevelUpLiveData() {
        return levelUpLive;
    }

    public final RoomRtcManager getRtcManager() {
        return voiceEngine;
    }

    /**
     * Reads speakers on the caller's thread, while the edits happen on the controller thread.
     */
    public final boolean isSpeaker(String userId) {
        return speakers.contains(userId);
    }

    /**
     * Turns tracking on, clears commandLive and joins with the profile fields from UserInfoCache.
     * Each call returns a new LiveData, which receives the result code once, from onEnterResult.
     */
    public final MutableLiveData enterRoom(String roomId, String source) {
        TrackingInstant.enabled = true;
        String[] command = {""};
        commandLive.postValue(command);
        MutableLiveData result = new MutableLiveData<>();
        UpdateCallback callback = (errorCode, value) -> onEnterResult(this, roomId, result, errorCode, value);
        roomClient.joinRoom(roomId, UserInfoCache.chatRoomId, UserInfoCache.ownerId, UserInfoCache.userLevel,
                source, UserInfoCache.avatarUrl, UserInfoCache.lastSyncTime, UserInfoCache.lastLoginTime, callback);
        return result;
    }

    /**
     * For the current user, mutes local audio, but only when messages holds a flag for them. For
     * another user, and only when messages.isDefault() is true, the mute goes to the server: true
     * becomes a 3600-second forbid and false becomes 0.
     */
    public final void setMute(String userId, boolean muted) {
        if (TextUtils.equals(UserInfoCache.currentUserId, userId)) {
            if (!messages.hasFlag(userId)) {
                return;
            }
            voiceEngine.muteLocalAudio(muted);
        } else {
            if (!messages.isDefault()) {
                return;
            }
            dispatchCommand(userId, "mute", String.valueOf(muted));
        }
    }

    /**
     * Same permission rule as lockSeat; the seat is reopened and the result ignored.
     */
    public final void unlockSeat(int seat) {
        if (!messages.isDefault() && !speakers.contains(UserInfoCache.currentUserId)) {
            return;
        }
        setSeatMute(seat, false, new NoOpUpdateCallback());
    }

    /**
     * Sends a chat line to the room; on success it is added to the message list (onChatSent).
     */
    public final void sendMessage(String text) {
        roomClient.sendMessage((errorCode, value) -> onChatSent(this, text, errorCode), text);
    }

    /**
     * Sends a gift (count of giftId) to targetUserId, or to the room when it is empty. The reply
     * updates points and level, plays the gift and adds a gift row (onMessageSent); callback gets
     * the result code.
     */
    public final void sendGift(int count, String targetUserId, String giftId, UpdateCallback callback) {
        // A null or empty target becomes "", which is also the content stored in the gift row.
        String content = TextUtils.isEmpty(targetUserId) ? "" : targetUserId;
        roomClient.sendGift(count, (errorCode, value) -> onMessageSent(this, content, giftId, count, callback, errorCode, value), targetUserId, giftId);
    }

    /**
     * Saves one edited room field through the room update request: 0 the name, 1 the announcement,
     * anything else the status line. The callback gets the result code.
     */
    public final void updateRoom(FragmentActivity activity, String roomId, int field, String value, UpdateCallback callback) {
        Runnable task;
        if (field == 1) {
            task = new app.chatroom.AnnounceTask(roomId, value, callback);
        } else if (field == 0) {
            task = new app.chatroom.UpdateTask(roomId, value, null, null, callback);
        } else {
            task = new app.chatroom.UpdateTask(roomId, null, null, value, callback);
        }
        // Runs on CdnConfig.executor, so the request stays off the caller's thread.
        CdnConfig.executor.execute(task);
    }

    /**
     * Forwards to roomClient.sitDown with the caller's callback.
     */
    public final void sendHeartbeat(UpdateCallback callback) {
        roomClient.sitDown(callback);
    }

    /**
     * Works only after a successful entry. welcome is off, so the entry, rules and announcement
     * rows are not added again.
     */
    public final void refreshRoomInfo() {
        if (joined) {
            loadRoomInfo(roomClient.getSessionKey(), false);
        }
    }

    /**
     * A user in no seat sends nothing. The stand-up result goes to DualActionUpdateListener 0, as
     * in kickUser and lockSeat.
     */
    public final void leaveSeat(String userId) {
        RoomClient client = roomClient;
        if (client == null) {
            return;
        }
        int seat = messages.indexOfSlot(userId);
        if (seat >= 0) {
            client.standUp(seat, new DualActionUpdateListener(0, this, userId));
        }
    }

    /**
     * Sets the view that receives room updates; pending recent messages are replayed to it.
     */
    public final void attachView(RoomEventListener view) {
        if (this.view != view) {
            this.view = view;
            // Re-attaching the same view does nothing, and null only detaches. The replay is
            // posted to the main looper, and only when a room key is set and rows are pending.
            if (view != null && !TextUtils.isEmpty(roomClient.getSessionKey()) && recentMessages.size() > 0) {
                // post recent messages
                new Handler(Looper.getMainLooper()).post(new RoomCallbackRunnable(1, this, view));
            }
        }
    }

    /**
     * Removes a user from their seat; for the current user this means standing up.
     *
     * @param callback   receives the result when another user is removed
     * @param targetUser target user id
     */
    public final void kickUser(UpdateCallback callback, String targetUser) {
        // For the current user the callback is not used; the stand-up reports through
        // DualActionUpdateListener.
        if (TextUtils.equals(UserInfoCache.currentUserId, targetUser)) {
            int seat = messages.indexOfSlot(targetUser);
            if (seat >= 0) {
                roomClient.standUp(seat, new DualActionUpdateListener(0, this, targetUser));
            }
        } else {
            // only the room owner or admins can remove other users
            if (!messages.isDefault() && !speakers.contains(UserInfoCache.currentUserId)) {
                return;
            }
            // A user in no seat is ignored and the callback is not called.
            final int seat = messages.indexOfSlot(targetUser);
            if (seat == -1) {
                return;
            }
            // A successful server kick also clears the seat locally before the caller hears the
            // result.
            final UpdateCallback callback2 = (errorCode, obj) -> {
                if (errorCode == 0) {
                    this.rHandler.postKick(targetUser);
                }
                if (callback != null) {
                    callback.onUpdate(errorCode, obj);
                }
            };

            roomClient.kickUser(seat, callback2, targetUser);
        }
    }

    /**
     * Invites the current or specified user to the broadcaster's seat.
     *
     * @param position the designated seat
     * @param view     the source UI
     * @param userId   the designated user
     */
    public final void takeSeat(int position, FragmentActivity view, String userId) {
        // -1 means no seat and does nothing. A current user already in that seat does nothing
        // either.
        if (position == -1) {
            return;
        }
        if (TextUtils.equals(UserInfoCache.currentUserId, userId)) {
            ChatRoomOption option = messages.getSlots()[position];
            if (option != null && TextUtils.equals(option.getStringValue(), userId)) {
                return;
            }
        }
        // When messages.isDefault() is true, the request goes through sendToBroadcaster and its
        // result is ignored. Otherwise only the current user can take a seat, through sitDown,
        // whose result goes to MultiActionUpdateListener wrapping a UiThreadUpdateListener.
        // Requests for other users then do nothing.
        if (messages.isDefault()) {
            if (TextUtils.equals(UserInfoCache.currentUserId, userId)) {
                sendToBroadcaster(position, new IgnoringUpdateListener(0), userId);
            } else {
                sendToBroadcaster(position, new IgnoringUpdateListener(0), userId);
            }
        } else if (TextUtils.equals(UserInfoCache.currentUserId, userId)) {
            final UiThreadUpdateListener callback2 = new UiThreadUpdateListener(position, view, this, userId);
            final MultiActionUpdateListener callback = new MultiActionUpdateListener(1, RoomController.this, callback2);
            roomClient.sitDown(callback);
        }
    }

    public final void postEnabled(String roomId, boolean enabled) {
        new Handler(Looper.getMainLooper()).post(new RoomSparseUpdateRunnable(1, this, roomId, enabled));
    }

    /**
     * Same pattern as setStatus: only the matching detail changes, and only on the main thread.
     */
    public final void updateImageUrl(String roomId, String imageUrl) {
        MutableLiveData<ChatRoomDetail> liveData = this.roomInfoLive;
        ChatRoomDetail detail = liveData.getValue();
        if (detail != null && TextUtils.equals(roomId, detail.key)) {
            detail.imageUrl = imageUrl;
            liveData.setValue(detail);
        }
    }

    /**
     * For the current room, the admin set changes on the controller thread. The current user gets
     * a type 6 notice with the room name, or a fetch of the room options when the detail belongs
     * to another room; any other user gets a type 4 notice with their name. For another room, only
     * a change to the current user matters, and it triggers the options fetch.
     */
    public final void onAdminChanged(String roomId, ChatUserInfo user, boolean isAdmin) {
        boolean equals = TextUtils.equals(roomClient.getSessionKey(), roomId);
        Context context = this.context;
        if (equals) {
            // add and remove return false when nothing changes, so duplicates post nothing; when
            // they do post, a copy is sent so observers do not share speakers.
            this.handler.post(() -> {
                MutableLiveData<Set<String>> liveData = adminsLive;
                HashSet admins = speakers;
                if (isAdmin) {
                    if (admins.add(user.getUserId())) {
                        liveData.postValue(new HashSet<>(admins));
                    }
                } else if (admins.remove(user.getUserId())) {
                    liveData.postValue(new HashSet<>(admins));
                }
            });
            String userId = user.getUserId();
            ChatRoomManager messages = this.messages;
            if (TextUtils.equals(UserInfoCache.currentUserId, userId)) {
                ChatRoomDetail detail = roomInfoLive.getValue();
                if (detail != null && TextUtils.equals(roomId, detail.key)) {
                    try {
                        String string = context.getString(isAdmin ? R.string.ch_msg_set_admin_me : R.string.ch_msg_remove_admin_me,
                                detail.name);
                        messages.addItem(new ChatRoomMember(6, string, roomId), this.view != null);
                        RoomEventListener view = this.view;
                        if (view != null) {
                            ((BaseChatRoomActivity) view).onMessagesChanged();
                        }
                    } catch (Resources.NotFoundException e) {
                        // the notice is skipped when the text is missing
                    }
                } else {
                    RoomOptionRequest.updateOptions(context, roomId, false, false, new RoomUpdateCallback(this, roomId, isAdmin));
                }
            } else {
                // A null name shows as an empty string in the notice.
                String name = user.getName() == null ? "" : user.getName();
                int resId = isAdmin ? R.string.ch_msg_set_admin_other : R.string.ch_msg_remove_admin_other;
                try {
                    String string = context.getString(resId, name);
                    messages.addItem(new ChatRoomMember(4, string, user.getUserId()), this.view != null);
                    RoomEventListener view = this.view;
                    if (view != null) {
                        ((BaseChatRoomActivity) view).onMessagesChanged();
                    }
                } catch (Resources.NotFoundException e) {
                    // the notice is skipped when the text is missing
                }
            }
        } else if (TextUtils.equals(UserInfoCache.currentUserId, user.getUserId())) {
            RoomOptionRequest.updateOptions(context, roomId, false, false, new RoomUpdateCallback(this, roomId, isAdmin));
        }
    }

    /**
     * Maps voice engine events to room members by matching the engine's numeric uid through
     * findMember. Unknown uids are ignored for volume events and trigger a room info reload for
     * mute events.
     */
    static final class RoomRtcCallback implements RoomRtcManager.RoomRtcCallback {

        final RoomController roomController;

        RoomRtcCallback(RoomController roomController) {
            this.roomController = roomController;
        }

        @Override
        public void onVolumeChanged(int uid, boolean talking) {
            // talking is stored as the member's flag and shown on the UI thread.
            ChatUserInfo user = findMember(roomController, uid);
            String userId = Optional.ofNullable(user).map(ChatUserInfo::getUserId).orElse("");
            if (TextUtils.isEmpty(userId)) {
                return;
            }
            getMessagesOf(roomController).setFlag(userId, talking);
            if (getViewOf(roomController) != null) {
                BaseChatRoomActivity activity = (BaseChatRoomActivity) getViewOf(roomController);
                activity.runOnUiThread(() -> BaseChatRoomActivity.onMuteChanged(activity, userId, talking));
            }
        }

        @Override
        public void onMuteChanged(int uid, boolean mute) {
            ChatUserInfo user = findMember(roomController, uid);
            String userId = Optional.ofNullable(user).map(ChatUserInfo::getUserId).orElse("");
            if (TextUtils.isEmpty(userId) || UserInfoCache.getCachedUser(userId) == null) {
                // An unknown uid or an uncached user reloads room info for the current room
                // instead of changing any flag.
                requestRoomInfo(roomController, getRoomClientOf(roomController).getSessionKey());
            } else {
                // Muted stores flag false and shows false. Unmuted removes the flag and shows
                // null, the same state syncSeats leaves when nobody is seated.
                if (mute) {
                    getMessagesOf(roomController).setFlag(userId, false);
                    if (getViewOf(roomController) != null) {
                        BaseChatRoomActivity activity = (BaseChatRoomActivity) getViewOf(roomController);
                        activity.runOnUiThread(() -> BaseChatRoomActivity.onMuteChanged(activity, userId, false));
                    }
                } else {
                    getMessagesOf(roomController).removeFlag(userId);
                    if (getViewOf(roomController) != null) {
                        BaseChatRoomActivity activity = (BaseChatRoomActivity) getViewOf(roomController);
                        activity.runOnUiThread(() -> BaseChatRoomActivity.onMuteChanged(activity, userId, null));
                    }
                }
            }
        }
    }

    /**
     * Runs seat and timer work on the controller's background Handler. The two token objects tag
     * posted timers so each group can be cancelled together.
     */
    final class RoomHandler {

        final RoomController manager = RoomController.this;
        /**
         * Tag for the idle timeout posted by scheduleHeartbeat.
         */
        private final Object heartbeatToken = new Object();
        /**
         * Tag for the four-hour auto-off task.
         */
        private final Object autoOffToken = new Object();
        private final Handler handler;

        public RoomHandler(final Handler handler) {
            this.handler = handler;
        }

        /**
         * Empties every open slot held by uid and leaves flagged slots alone. It notifies each
         * changed index and then rechecks the voice channel.
         */
        public void clearSeatsOf(String uid) {
            final RoomController controller = RoomController.this;
            final ChatRoomOption[] seats = getMessagesOf(controller).getSlots();
            for (int i = 0; i < seats.length; ++i) {
                final ChatRoomOption seat = seats[i];
                if (seat == null) {
                    continue;
                }
                if (seat.isFlag()) {
                    continue;
                }
                if (TextUtils.equals(uid, seat.getStringValue())) {
                    getMessagesOf(controller).setSlot(i, null);
                    notifySeatChanged(controller, i);
                }
            }

            syncSeats();
        }

        /**
         * Keys are seat indices and values are user ids; only the listed seats change. With
         * clearFlags, each seated user's flag is reset to false. The channel is rechecked after
         * all seats are applied.
         */
        public void applySeats(SparseArray seats, boolean clearFlags) {
            for (int i = 0; i < seats.size(); ++i) {
                final int offset = seats.keyAt(i);
                final String userId = (String) seats.valueAt(i);
                // "0" marks a locked seat
                if (TextUtils.equals("0", userId)) {
                    getMessagesOf(RoomController.this).setSlot(offset, new ChatRoomOption(true));
                } else {
                    if (clearFlags) {
                        getMessagesOf(RoomController.this).setFlag(userId, false);
                    }
                    getMessagesOf(RoomController.this).setSlot(offset, new ChatRoomOption(userId));
                }

                notifySeatChanged(RoomController.this, offset);
            }

            syncSeats();
        }

        /**
         * Joins the voice channel as soon as one open slot holds a user id, and stops there. With
         * no one seated, every user flag is removed and shown as null, then the channel is left
         * and the timers stopped. Example: slots holding only nulls and flagged seats lead to
         * leaveChannel.
         */
        private void syncSeats() {
            final RoomController controller = RoomController.this;
            final ChatRoomOption[] seats = getMessagesOf(controller).getSlots();
            for (ChatRoomOption seat : seats) {
                if (seat == null) {
                    continue;
                }
                if (seat.isFlag()) {
                    continue;
                }
                if (TextUtils.isEmpty(seat.getStringValue())) {
                    continue;
                }
                // someone is seated: stay in the voice channel
                getVoiceEngineOf(controller).joinChannel(UserInfoCache.parseAvatarVersion(UserInfoCache.currentUserId), controller.getSessionKey(), getSessionIdOf(controller));
                return;
            }
            for (String userId : (HashSet<String>) getMessagesOf(controller).getFlagKeys()) {
                getMessagesOf(controller).removeFlag(userId);
                if (getViewOf(controller) != null) {
                    BaseChatRoomActivity activity = (BaseChatRoomActivity) getViewOf(controller);
                    activity.runOnUiThread(() -> BaseChatRoomActivity.onMuteChanged(activity, userId, null));
                }
            }
            getVoiceEngineOf(controller).leaveChannel();
            stopHeartbeat();
        }

        /**
         * The pending timeout is cancelled on every call. Callers pass whether the room has more
         * than one member, and when that is true nothing is scheduled. Otherwise a timeout is set
         * only while the engine is joined: after 1 minute when the room key equals the current
         * user id, and after 10 minutes otherwise.
         */
        private void scheduleHeartbeat(boolean hasTalkingUsers) {
            handler.removeCallbacksAndMessages(heartbeatToken);
            if (hasTalkingUsers) {
                return;
            }
            final RoomController controller = RoomController.this;
            if (!getVoiceEngineOf(controller).joined) {
                return;
            }
            long delay;
            if (TextUtils.equals(controller.getSessionKey(), UserInfoCache.currentUserId)) {
                delay = 60_000L; // 1 minute
            } else {
                delay = 10 * 60_000L; // 10 minutes
            }
            // postAtTime counts from SystemClock.uptimeMillis. The token lets stopHeartbeat and
            // the next call cancel this task.
            handler.postAtTime(new RoomTimeoutTask(this, 0), heartbeatToken, SystemClock.uptimeMillis() + delay);
        }

        /**
         * check the time periodically
         */
        public final void startHeartbeat() {
            // When the host room is not open, an auto-off task is also set four hours ahead under
            // its own token.
            if (!UserInfoCache.isHostRoomOpen()) {
                // auto-off check after 4 hours
                handler.postAtTime(new RoomAutoOffTask(this, 0), autoOffToken, SystemClock.uptimeMillis() + 4 * 60 * 60_000L);
            }
            // A missing member list counts as one member, so the timeout is scheduled.
            scheduleHeartbeat(getMembersLiveOf(RoomController.this).getValue() != null && ((ArrayList) Objects.requireNonNull(getMembersLiveOf(RoomController.this).getValue())).size() > 1);
        }

        public final void stopHeartbeat() {
            handler.removeCallbacksAndMessages(heartbeatToken);
            handler.removeCallbacksAndMessages(autoOffToken);
        }

        /**
         * RoomEventTask 1 runs on the controller thread for the kick; postStrings uses task 2.
         */
        public final void postKick(String userId) {
            handler.post(new RoomEventTask(1, this, userId));
        }

        public final void onUsersChanged(boolean multipleInRoom) {
            scheduleHeartbeat(multipleInRoom);
        }

        public final void postSeatUpdate(SparseArray<String> seats, boolean shouldTrack) {
            handler.post(new RoomSparseUpdateRunnable(0, this, seats, shouldTrack));
        }

        /**
         * Puts userId in seatIndex and clears any other open slot holding the same user, so the
         * user ends up in one seat. Example: moving from seat 2 to seat 5 sets slot 5, empties
         * slot 2 and notifies both.
         */
        public final void postSeatOccupy(int seatIndex, String userId) {
            handler.post(() -> {
                final RoomController controller = RoomController.this;
                final ChatRoomOption[] seats = getMessagesOf(controller).getSlots();
                for (int i = 0; i < seats.length; ++i) {
                    if (i == seatIndex) {
                        getMessagesOf(controller).setSlot(i, new ChatRoomOption(userId));
                        notifySeatChanged(controller, i);
                        continue;
                    }
                    final ChatRoomOption seat = seats[i];
                    if (seat == null) {
                        continue;
                    }
                    if (seat.isFlag()) {
                        continue;
                    }
                    if (TextUtils.equals(userId, seat.getStringValue())) {
                        getMessagesOf(controller).setSlot(i, null);
                        notifySeatChanged(controller, i);
                    }
                }

                syncSeats();
            });
        }

        /**
         * Locks / unlocks a seat.
         *
         * @param seatIndex
         * @param open
         */
        public final void postSeatLock(int seatIndex, boolean open) {
            // open receives the lock value from onSeatLocked. MicSeatUpdateTask applies the change
            // on the controller thread.
            handler.post(new MicSeatUpdateTask(this, seatIndex, open));
        }

        public final void postStrings(String[] s) {
            handler.post(new RoomEventTask(2, this, s));
        }
    }

    /**
     * For the current user there are three cases. In another seat, they stand up first and then
     * request pos, reporting through onSeatMoved. Already in pos, nothing happens and uibl is not
     * called. In no seat, pos is requested directly and reported through onTakeSeatResult. Other
     * users go through dispatchCommand. The cost is NONE when messages.isDefault() is true, else
     * that seat's points.
     */
    private final void sendToBroadcaster(int position, final UpdateCallback uibl, String userId) {
        final Integer pos = position;
        Object[] args = new Object[]{userId, pos};
        String s = String.format("toBroadcaster %s %d", Arrays.copyOf(args, args.length));
        if (TextUtils.equals(UserInfoCache.currentUserId, userId)) {
            final ChatRoomManager messages = this.messages;
            // already on
            final int index = messages.indexOfSlot(userId);
            if (index >= 0) {
                // pos is unboxed for the comparison, so the values are compared.
                if (pos != index) {
                    roomClient.standUp(index, (code, value) -> {
                        if (code == 0) {
                            // The cost is read after the stand-up succeeds, so a points update in
                            // between is used.
                            final int point = this.messages.isDefault() ? NONE : points[pos];
                            final UpdateCallback callback = (errorCode, val) -> onSeatMoved(RoomController.this, pos, userId, uibl, code, value, errorCode, val);
                            roomClient.setSeat(pos, point, callback);
                        } else {
                            // A failed stand-up goes straight to uibl, and no new seat is
                            // requested.
                            if (uibl != null)
                                uibl.onUpdate(code, value);
                        }
                    });
                }
                return;
            }
            final UpdateCallback callback2 = (code, value) -> onTakeSeatResult(RoomController.this, pos, uibl, code, value);
            roomClient.setSeat(pos, messages.isDefault() ? NONE : points[pos], callback2);
        } else {
            dispatchCommand(userId, "toBroadcaster", String.valueOf(pos));
        }
    }

    /**
     * Reloads room info without the welcome rows.
     */
    private static void requestRoomInfo(RoomController rc, String selectedRoomId) {
        rc.loadRoomInfo(selectedRoomId, false);
    }

    /**
     * A first sighting of a user is stored and returns true. Example: recorded at 0, a call at
     * 120000 returns false and keeps 0, while a call at 200000 returns true and stores 200000. The
     * loop returns right after editing the list, so the iterator is not used again.
     */
    static boolean shouldRecord(RoomController rc, ChatUserInfo user, long enterTime) {
        final ArrayList list = rc.recentJoins;
        boolean out;
        for (Iterator iterator = list.iterator(); iterator.hasNext(); ) {
            Pair t = (Pair) iterator.next();
            if (!TextUtils.equals((CharSequence) t.first, user.getUserId())) {
                continue;
            }
            // the same user is recorded at most once every 3 minutes
            if (enterTime - (Long) t.second < 180_000) {
                out = false;
            } else {
                list.remove(t);
                list.add(new Pair(user.getUserId(), enterTime));
                out = true;
            }
            return out;
        }
        list.add(new Pair(user.getUserId(), enterTime));
        return true;
    }

    /**
     * The seat index is redrawn on the UI thread through ActivityIntTask; without a view nothing
     * happens.
     */
    static void notifySeatChanged(RoomController rc, int seatIndex) {
        RoomEventListener view = rc.view;
        if (view != null) {
            BaseChatRoomActivity activity = (BaseChatRoomActivity) view;
            activity.runOnUiThread(new ActivityIntTask(activity, seatIndex, 0));
        }
    }

    /**
     * Matches an engine uid to a member. The user's own avatarVersion returns the cached current
     * user; otherwise each member id is converted with parseAvatarVersion and compared. Members
     * whose id fails to convert are logged and skipped, and no match or no list gives null.
     */
    static ChatUserInfo findMember(RoomController app, int uid) {
        if (uid == UserInfoCache.avatarVersion) {
            return UserInfoCache.getCachedUser(UserInfoCache.currentUserId);
        }
        final ArrayList<ChatUserInfo> members = app.membersLive.getValue();
        if (members == null) {
            return null;
        }
        final int size = members.size();
        for (int i = 0; i < size; ++i) {
            try {
                ChatUserInfo p = members.get(i);
                final int uid2 = UserInfoCache.parseAvatarVersion(p.getUserId());
                if (uid2 == uid) {
                    return p;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return null;
    }

    /**
     * Server commands for other users, sent only when messages.isDefault() is true. mute forbids
     * for 3600 seconds, or 0 to lift it. toAudience kicks from the seat whose index is the value
     * text.
     */
    private void dispatchCommand(String userId, String command, String value) {
        if (!messages.isDefault()) {
            return;
        }
        if (command.equals("mute")) {
            roomClient.forbidUser(Boolean.parseBoolean(value) ? 60 * 60 : 0, userId);
        } else if (command.equals("toAudience")) {
            roomClient.kickUser(Integer.parseInt(value), new RoomUpdateListener(RoomController.this, value, userId), userId);
        } else if (command.equals("toBroadcaster")) {
        }
    }
}
