/*
 * Turns batches of server messages into local chat state, notifications and broadcasts.
 * handleMessages walks a list and routes each message by its content code: system notices go to
 * handleSystemMessage, push events to handlePushMessage, and the rest become chat messages tied to
 * a sender profile that is looked up or built and then cached in SessionManager.trackingMap. Slow
 * work such as stamp or picture downloads is handed to PluginLoadTask and SaveSessionTask on
 * SessionManager.executor, which read this handler's context and sink. Output goes through the
 * injected MessageSender, through SessionManager.notifier for some push types, and through local
 * broadcasts.
 */
package app.chat;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.telephony.TelephonyManager;

import app.chat.action.ProfileRequest;
import app.effect.GiftItem;
import app.effect.JsonMessage;
import app.effect.UserProfile;
import app.effect.UserProfile2;
import app.network.call.DeclineCallRequest;
import app.network.call.DeclineFriendRequest;
import app.util.AppUtils;
import app.util.IntBox;

import com.melrabex.chatroulette.request.BaseRequest;
import com.melrabex.chatroulette.request.GiftListRequest;
import com.velbetro.sayhi.ChatDataHelper;
import com.velbetro.sayhi.FriendManager;
import com.velbetro.sayhi.MessageSender;
import com.velbetro.sayhi.SessionManager;
import com.velbetro.sayhi.TaskRunnable;
import com.velbetro.sayhi.TrackingInstant;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;

import live.aha.ui.R;

import org.json.JSONObject;

public final class PushMessageHandler {
    /**
     * Shared with PluginLoadTask and SaveSessionTask in this package, which read the context and
     * sink from the handler they are given.
     */
    protected final Context appContext;
    /**
     * Only used to log out after an account deletion notice; handleSystemMessage accepts it being
     * null.
     */
    protected final SessionManager sayhiApp;
    protected final MessageSender chatSink;

    public PushMessageHandler(Context context, SessionManager app, MessageSender sink) {
        this.sayhiApp = app;
        this.appContext = context;
        this.chatSink = sink;
    }

    /**
     * Acts on a system notice by its "gt" code; unknown codes do nothing. Every Throwable,
     * including the checked JSONException from a missing key, goes through rethrow and leaves the
     * method unchanged, so a caller such as handleMessages sees it and the rest of its batch
     * stops.
     */
    public static void handleSystemMessage(Context context, JsonMessage msg, MessageSender sink,
                                           SessionManager app) {
        try {
            switch (msg.getJson().getInt("gt")) {
                case 3: {
                    int points = msg.getInt("d");
                    // Negative amounts are ignored. With "pts" the total is set to that value;
                    // without it the total is the badge count plus the amount, so d=10 with
                    // badgeCount 40 stores 50 at the message time.
                    if (points > -1) {
                        if (msg.hasKey("pts")) {
                            SessionManager.tryUpdateTimestamp(msg.getInt("pts"), msg.getTimestamp());
                        } else {
                            ExecutorService executor = SessionManager.executor;
                            SessionManager.tryUpdateTimestamp(ChatDataHelper.badgeCount + points, msg.getTimestamp());
                        }

                        long time = msg.getTimestampOrNow();
                        UserProfile center = AppUtils.getMessageCenterItem(context);
                        int messageRes = R.string.sys_msg_new_points_added;
                        // When "k" is present the notice is posted only for a positive amount, and
                        // k=5 also queues TaskRunnable with 2 on the shared executor and switches
                        // to the phone invite text; without "k" the notice is posted even for 0.
                        if (msg.hasKey("k")) {
                            if (msg.getInt("k") == 5) {
                                new JSONObject(msg.getJson().getString("t"));
                                ChatDataHelper.executor.execute(new TaskRunnable(context, 2));
                                messageRes = R.string.bonus_message_invite_phone;
                            }

                            if (points > 0) {
                                sink.sendStatusNotice(time, center, context.getString(messageRes, String.valueOf(points)));
                            }
                        } else {
                            sink.sendStatusNotice(time, center, context.getString(R.string.sys_msg_new_points_added, String.valueOf(points)));
                        }
                    }
                    return;
                }
                case 5: {
                    String warning = context.getString(R.string.sys_msg_abuse_warning);
                    long time = msg.getTimestampOrNow();
                    UserProfile center = AppUtils.getMessageCenterItem(context);
                    // the removed profile part is named before the warning
                    switch (msg.getInt("d")) {
                        case 2:
                            warning = context.getString(R.string.profile_removed_introduction) + warning;
                            break;
                        case 3:
                            warning = context.getString(R.string.profile_removed_name) + warning;
                            break;
                        case 4:
                            warning = context.getString(R.string.profile_removed_avatar) + warning;
                            break;
                        case 5:
                            warning = context.getString(R.string.profile_removed_photo) + warning;
                            break;
                        case 6:
                            warning = context.getString(R.string.profile_removed_others) + warning;
                    }

                    // Any "d" outside 2 to 6 sends the plain warning unchanged.
                    sink.sendStatusNotice(time, center, warning);
                    return;
                }
                case 7: {
                    UserProfile center = AppUtils.getMessageCenterItem(context);
                    // The message center entry is marked seen now and 4 is ORed into
                    // ChatDataHelper.syncTimeOffset before the suspension notice.
                    center.setLastSeen(System.currentTimeMillis());
                    long time = msg.getTimestampOrNow();
                    ChatDataHelper.syncTimeOffset |= 4L;
                    sink.sendStatusNotice(time, center, context.getString(R.string.sys_msg_account_suspended, "reinstate@support.example"));
                    new Thread(new TaskRunnable(context, 2));
                    return;
                }
                case 9:
                    // A "d" of 0 reports a failed deletion and stops; any other value reports the
                    // deletion as error 407 and then logs out when a SessionManager was given.
                    if (msg.getInt("d") == 0) {
                        sink.broadcastErrorMessage(context.getString(R.string.delete_account_result_failed));
                        return;
                    }

                    sink.broadcastErrorCode(407, context.getString(R.string.account_deleted));
                    if (app != null) {
                        app.logout();
                    }

                    return;
                // Both abuse notices go to the message center; 14 fills the banned text with the
                // "d" string.
                case 14:
                    sink.sendStatusNotice(msg.getTimestampOrNow(), AppUtils.getMessageCenterItem(context),
                            context.getString(R.string.report_abuse_response_banned, msg.getString("d")));
                    return;
                case 15:
                    sink.sendStatusNotice(msg.getTimestampOrNow(), AppUtils.getMessageCenterItem(context),
                            context.getString(R.string.sys_msg_abuse_warning_video));
                    return;
                default:
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * Handles an "aha" push event by its "k" type. Any Exception, such as a missing key or bad
     * JSON, is printed and the event is dropped, unlike handleSystemMessage which rethrows;
     * unknown types and offcall_cancel do nothing.
     */
    public static void handlePushMessage(Context context, JsonMessage msg) {
        try {
            String type = msg.getString("k");
            boolean isDefaultType = false;
            if (type.equals("friendcall")) {
                long callTime = msg.getTimestampOrNow();
                String text = msg.getText();
                String sessionId;
                // The optional "s" session id is passed to every decline and, when present,
                // replaces BaseRequest.sTmpSessionId before the chat starts.
                if (msg.hasKey("s")) {
                    sessionId = msg.getString("s");
                } else {
                    sessionId = null;
                }

                // before Android 10 a call already in progress declines the incoming one
                if (Build.VERSION.SDK_INT < 29) {
                    // Call states 1 (ringing) and 2 (off hook) both count as busy.
                    int callState = ((TelephonyManager) context.getSystemService("phone")).getCallState();
                    if (callState == 2 || callState == 1) {
                        DeclineFriendRequest.decline(1, context, text, sessionId);
                        return;
                    }
                }

                // While TrackingInstant.enabled is set (the imported class, not the live.aha.ui
                // one), every friend call is declined with 1; otherwise a slow connection declines
                // with 2 and a suspended state with 1.
                if (!TrackingInstant.enabled) {
                    if (!AppUtils.NetworkUtils.isFastConnection(context)) {
                        DeclineFriendRequest.decline(2, context, text, sessionId);
                        return;
                    }

                    if (live.aha.ui.TrackingInstant.isSuspended()) {
                        DeclineFriendRequest.decline(1, context, text, sessionId);
                        return;
                    }

                    // The caller is cached in trackingMap and saved before the age check, so even
                    // a stale call leaves its profile stored.
                    JSONObject userJson = new JSONObject(msg.getJson().getString("u"));
                    if (msg.getInt("gt") == 0) {
                        isDefaultType = true;
                    }

                    long noteTime = msg.getTimestampOrNow();
                    UserProfile2 caller = UserProfile2.fromJson(userJson);
                    SessionManager.trackingMap.put(caller.getSource().userId, caller.getSource());
                    ChatDataHelper.saveUser(context.getContentResolver(), caller.getSource());
                    // a call older than 45 seconds is only recorded
                    if (Math.abs(System.currentTimeMillis()
                            - BaseRequest.getTSOffset(context) - callTime) > 45000L) {
                        // Age is measured against server time: with now 100000, offset 2000 and
                        // call time 50000 the gap is 48000 ms, over the limit, so only a record
                        // with type 6 is written.
                        ChatDataHelper.saveNoteRecord(context.getContentResolver(), caller.getSource().userId, isDefaultType, 6, noteTime, null);
                        return;
                    }

                    // A fresh call is saved with type 3 and the chat screen opens only if that
                    // save returned a Uri, which is handed to startChat.
                    Uri noteUri = ChatDataHelper.saveNoteRecord(context.getContentResolver(), caller.getSource().userId, isDefaultType, 3, noteTime, null);
                    if (sessionId != null) {
                        BaseRequest.sTmpSessionId = sessionId;
                    }

                    if (noteUri != null) {
                        ChatDataHelper.startChat(context, caller, text, isDefaultType, 3, noteUri);
                    }
                } else {
                    DeclineFriendRequest.decline(1, context, text, sessionId);
                }
            } else if (type.equals("frienddecline")) {
                String text = msg.getText();
                int gt = msg.getInt("gt");
                // Decline and remote end-call events are only relayed as local broadcasts carrying
                // the message text, plus the "gt" code for declines.
                Intent intent = new Intent("aha.friend.decline");
                intent.putExtra("live.aha.dt", text);
                intent.putExtra("live.aha.dt2", gt);
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
            } else if (type.equals("friendendcall")) {
                String text = msg.getText();
                Intent intent = new Intent("aha.friend.remotecel");
                intent.putExtra("live.aha.dt", text);
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
            } else if (type.equals("matched")) {
                String text = msg.getText();
                // Matched and accept events both save the peer and broadcast "bdy.up" with text
                // and user id; the int array extra is added only when non-empty, and only matched
                // adds join time and verified flag.
                UserProfile2 matched = UserProfile2.fromJson(new JSONObject(msg.getJson().getString("u")));
                ChatDataHelper.saveUser(context.getContentResolver(), matched.getSource());
                Intent intent = new Intent("bdy.up");
                intent.putExtra("live.aha.dt", text);
                intent.putExtra("live.aha.dt2", matched.getSource().userId);
                int[] values;
                if ((values = ChatDataHelper.parseIntArray(matched)) != null && values.length > 0) {
                    intent.putExtra("live.aha.dt4", values);
                }

                intent.putExtra("live.aha.dt5", matched.joinTime);
                intent.putExtra("live.aha.dt6", matched.verified);
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
            } else if (type.equals("accept")) {
                String text = msg.getText();
                UserProfile2 accepted = UserProfile2.fromJson(new JSONObject(msg.getJson().getString("u")));
                ChatDataHelper.saveUser(context.getContentResolver(), accepted.getSource());
                Intent intent = new Intent("bdy.up");
                intent.putExtra("live.aha.dt", text);
                intent.putExtra("live.aha.dt2", accepted.getSource().userId);
                int[] values;
                if ((values = ChatDataHelper.parseIntArray(accepted)) != null && values.length > 0) {
                    intent.putExtra("live.aha.dt4", values);
                }

                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
            } else if (type.equals("offcall")) {
                long callTime = msg.getTimestampOrNow();
                // a call older than 50 seconds is ignored
                if (Math.abs(System.currentTimeMillis()
                        - BaseRequest.getTSOffset(context) - callTime) > 50000L) {
                    return;
                }

                String text = msg.getText();
                String sessionId;
                if (msg.hasKey("s")) {
                    sessionId = msg.getString("s");
                } else {
                    sessionId = null;
                }

                if (Build.VERSION.SDK_INT < 29) {
                    int callState = ((TelephonyManager) context.getSystemService("phone")).getCallState();
                    if (callState == 2 || callState == 1) {
                        DeclineCallRequest.decline(1, context, text, sessionId);
                        return;
                    }
                }

                // Unlike friendcall there is no TrackingInstant.enabled gate and no note record;
                // declines go through DeclineCallRequest with the same codes.
                if (!AppUtils.NetworkUtils.isFastConnection(context)) {
                    DeclineCallRequest.decline(2, context, text, sessionId);
                } else if (live.aha.ui.TrackingInstant.isSuspended()) {
                    DeclineCallRequest.decline(1, context, text, sessionId);
                } else {
                    JSONObject userJson = new JSONObject(msg.getJson().getString("u"));
                    boolean isDefault;
                    if (msg.getInt("gt") == 0) {
                        isDefault = true;
                    } else {
                        isDefault = false;
                    }

                    // The session id is stored even when "s" was absent, setting it to null, and
                    // the chat starts with 0 and no note Uri.
                    BaseRequest.sTmpSessionId = sessionId;
                    ChatDataHelper.startChat(context, UserProfile2.fromJson(userJson), text, isDefault, 0, null);
                }
            } else if (type.equals("offcall_cancel")) {
            } else if (type.equals("g")) {
                JSONObject giftJson = msg.getJson();
                // The gift is parsed from the whole message JSON, and the shared gift list in
                // GiftListRequest is emptied on every gift event.
                GiftItem gift = GiftItem.fromJson(context, giftJson);
                ArrayList<GiftItem> gifts = GiftListRequest.gifts;
                if (gifts.size() > 0) {
                    gifts.clear();
                }

                // "c2" with the message time goes to SessionManager.updateLatest; "c1" is the
                // count shown in the notice.
                SessionManager.updateLatest(giftJson.getInt("c2"), msg.getTimestampOrNow());
                int count = giftJson.getInt("c1");
                // gt 1 hands the raw JSON to the screen by broadcast; any other value posts a gift
                // notice through SessionManager.notifier.
                if (giftJson.getInt("gt") == 1) {
                    Intent intent = new Intent("aha.gift.receive");
                    intent.putExtra("live.aha.dt", giftJson.toString());
                    LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                } else {
                    String label = gift.label;
                    UserProfile sender = FriendManager.getFriendFromDb(context, label);
                    // An unknown sender label gets a placeholder profile from the gift's note,
                    // type 0, seen now and the optional "img", saved so later lookups find it.
                    if (sender == null) {
                        sender = new UserProfile(label, gift.note, 0);
                        sender.setLastSeen(System.currentTimeMillis());
                        if (msg.hasKey("img")) {
                            sender.setImageFile(msg.getImageUrl());
                        }

                        ChatDataHelper.saveUser(context.getContentResolver(), sender);
                    }

                    SessionManager.notifier.sendGiftNotice(sender, gift.image.getKey(), gift.giftType, count, msg.getTimestampOrNow());
                }
            } else if (type.equals("exit")) {
                String data = msg.getString("d");
                Intent intent = new Intent("aha.rmex");
                intent.putExtra("live.aha.dt", data);
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
            } else if (type.equals("zan")) {
                long likeTime = msg.getTimestampOrNow();
                int defaultValue = UserPrefs.DEFAULT_VALUE;
                SharedPreferences prefs = context.getSharedPreferences("rxs", 0);
                // notify only about likes newer than the last one seen
                if (prefs.getLong("lZu", 0L) < likeTime) {
                    // Prefs "rxs" key "lZu" hold the newest like time; a repeat or older like,
                    // such as 900 after 1000, posts nothing.
                    prefs.edit().putLong("lZu", likeTime).apply();
                    NotificationHelper.postStatus(context, context.getString(R.string.zan_got_new_likes_aha));
                    // This one uses a global broadcast, not LocalBroadcastManager.
                    context.sendBroadcast(new Intent("aha.nlks"));
                }
            } else if (type.equals("ac")) {
                int added = msg.getInt("c1");
                SessionManager.updateLatest(msg.getInt("c2"), msg.getTimestampOrNow());
                // The count is read after updateLatest, and the crystal explanation is appended
                // after a space.
                String notice = new StringBuilder(context.getString(R.string.watch_video_got_free_crystal,
                        String.valueOf(added), String.valueOf(SessionManager.getLatestCount())))
                        .append(" ")
                        .append(context.getString(R.string.crystal_explain)).toString();
                MessageSender notifier = SessionManager.notifier;
                UserProfile center = AppUtils.getMessageCenterItem(context);
                notifier.sendStatusNotice(msg.getTimestampOrNow(), center, notice);
            } else if (type.equals("rab")) {
                int reward = msg.getInt("d");
                // The reward notice uses "d" while the points total is set from "pts"; an IntBox
                // with 2 is posted on the default EventBus first.
                SessionManager.tryUpdateTimestamp(msg.getInt("pts"), msg.getTimestampOrNow());
                org.greenrobot.eventbus.EventBus.getDefault().post(new IntBox(2));
                String notice = context.getString(R.string.points_reward_by_report, String.valueOf(reward));
                MessageSender notifier = SessionManager.notifier;
                UserProfile center = AppUtils.getMessageCenterItem(context);
                notifier.sendStatusNotice(msg.getTimestampOrNow(), center, notice);
            } else if (type.equals("low")) {
                msg.getJson().optLong("low", 0L);
                ExecutorService executor = SessionManager.executor;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rethrows any Throwable without declaring it: the call site infers T as RuntimeException, the
     * unchecked cast is erased, and the original object is thrown as is; the declared return type
     * only lets callers write throw rethrow(...).
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Processes messages in list order on the calling thread; each content code is handled on its
     * own and the loop moves to the next message, but an exception thrown here, for example one
     * rethrown by handleSystemMessage, ends the rest of the batch.
     */
    public final void handleMessages(List<JsonMessage> messages) {
        Context ctx = this.appContext;
        MessageSender sink = this.chatSink;

        for (JsonMessage msg : messages) {
            String content = msg.getContent();
            msg.toString();
            if (content.equals("o")) {
                continue;
            }

            if (content.equals("esm")) {
                handleSystemMessage(ctx, msg, sink, this.sayhiApp);
                continue;
            }

            if (content.equals("lp")) {
                UserProfile center = AppUtils.getMessageCenterItem(ctx);
                String data = msg.getString("d");
                ExecutorService executor = SessionManager.executor;
                String text = "Z://" + data;
                sink.sendMessage(msg.getTimestampOrNow(), center, text);
                continue;
            }

            if (content.equals("aha")) {
                handlePushMessage(ctx, msg);
                continue;
            }

            if (content.equals("nb")) {
                UserProfile profile = UserProfile.fromJson(msg.getJson());
                String userId = profile.userId;
                ProfileRequest.updateHaveMe(ctx, true, userId);
                SessionManager.trackingMap.put(userId, profile);
                ChatDataHelper.saveUser(ctx.getContentResolver(), profile);
                String text = "n://" + userId;
                sink.sendMessage(msg.getTimestampOrNow(), profile, text);
                continue;
            }

            if (content.equals("na")) {
                UserProfile profile = UserProfile.fromJson(msg.getJson());
                String userId = profile.userId;
                ProfileRequest.updateHaveMe(ctx, true, userId);
                SessionManager.trackingMap.put(userId, profile);
                ChatDataHelper.saveUser(ctx.getContentResolver(), profile);
                sink.sendMessage(msg.getTimestampOrNow(), profile, "a://");
                continue;
            }

            // Every other code is a message from a user named by the extra field; a sender not
            // found by TrackingInstant.getUser is built from the message's name, type, image,
            // language and city.
            String userId = msg.getExtra();
            UserProfile profile = live.aha.ui.TrackingInstant.getUser(ctx, userId);
            if (profile == null) {
                profile = new UserProfile(userId, msg.getName(), msg.getType());
                if (msg.hasKey("img")) {
                    profile.setImageFile(msg.getImageUrl());
                }

                if (msg.hasKey("lan")) {
                    profile.setLanguage(msg.getString("lan"));
                }

                if (msg.hasKey("c")) {
                    profile.setCity(msg.getString("c"));
                }

                // Reserved ids are not cached and get no friend request.
                if (!AppUtils.isReservedUserId(userId)) {
                    SessionManager.trackingMap.put(userId, profile);
                    FriendManager.getInstance().requestFriend(ctx, null, userId);
                }
            }

            profile.setLastSeen(System.currentTimeMillis());
            // The language is saved only when it is new or differs from the stored one; the
            // last-seen time set above is not saved on its own.
            if (msg.hasKey("lan")) {
                String language = msg.getString("lan");
                if (profile.getLanguage() != null && profile.getLanguage().length() != 0) {
                    if (!language.equals(profile.getLanguage())) {
                        profile.setLanguage(language);
                        ChatDataHelper.saveUser(ctx.getContentResolver(), profile);
                    }
                } else {
                    profile.setLanguage(language);
                    ChatDataHelper.saveUser(ctx.getContentResolver(), profile);
                }
            }

            if (content.equals("n")) {
                String text = msg.getDetail();
                if (text.length() > 4 && text.charAt(1) == ':' && text.charAt(2) == '/' && text.charAt(3) == '/') {
                    if (text.charAt(0) == 'W') {
                        String body = text.substring(4);
                        // "STAMP_<plugin>_<file>" stamps need the plugin or its stored file
                        if (body.startsWith("STAMP")) {
                            String stampFile = body.substring(6);
                            int separator = stampFile.indexOf(95);
                            if (separator > -1) {
                                String pluginName = stampFile.substring(0, separator);
                                String pluginKey = "com.renlevik.plugin." + pluginName;
                                if (ChatDataHelper.isPackageInstalled(ctx, pluginKey)) {
                                    sink.sendMessage(msg.getTimestampOrNow(), profile, text);
                                    continue;
                                }
                                SessionManager.executor.execute(new PluginLoadTask(this, pluginKey, stampFile, profile, text, msg, pluginName));
                                continue;
                            }
                            // A stamp name without an underscore after the prefix is sent without
                            // any check.
                            sink.sendMessage(msg.getTimestampOrNow(), profile, text);
                            continue;
                        }
                        sink.sendMessage(msg.getTimestampOrNow(), profile, text);
                        continue;
                    }
                    sink.sendMessage(msg.getTimestampOrNow(), profile, text);
                    continue;
                }

                // Plain text with "d2" becomes a file message carrying that extra; otherwise it is
                // an ordinary chat message.
                if (msg.hasKey("d2")) {
                    long time = msg.getTimestampOrNow();
                    String extra = msg.getString("d2");
                    this.chatSink.sendFileMessage(profile, text, time, extra);
                    continue;
                }

                sink.sendMessage(msg.getTimestampOrNow(), profile, text);
                continue;
            }

            // "np" pictures are downloaded off the caller's thread by SaveSessionTask, which sends
            // the notice once the file is saved; any other code only updates the sender.
            if (content.equals("np")) {
                String imageId = msg.getString("d");
                long timestamp = msg.getTimestampOrNow();
                SessionManager.executor.execute(new SaveSessionTask(this, imageId, profile, timestamp));
            }
        }
    }



}
