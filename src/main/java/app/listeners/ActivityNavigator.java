/*
 * Static helpers that activities call to open screens, show plugins, send feedback mail, start
 * friend calls and rebuild send requests for stored chat messages. findRequest reads a stored
 * message from ChatProvider2 and passes its raw text to buildRequest, which picks a request class
 * from the parsed message type. showPluginDialog and showPluginInView share the static
 * lastClickTime as a 500 ms click throttle. getAdManager keeps one lazily created
 * CallbackManagerImpl for every caller. openProfileChat sends a FriendCallRequest on
 * SessionManager.executor and, on success, stores a note record and opens the call screen.
 */
package app.listeners;

import app.util.AnimHelper;
import app.util.AnimationTask;
import app.util.AppUtils;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.ViewGroup;

import app.chat.ChatMessageUtils;
import app.chat.UserPrefs;
import app.chat.action.ImageUploadRequest;
import app.chat.action.MessageStampRequest;
import app.chat.action.SessionGuardRequest;
import app.chat.ui.PluginDialog;
import app.effect.UserProfile;
import app.network.call.FriendCallRequest;

import com.melrabex.chatroulette.request.BaseRequest;
import com.melrabex.chatroulette.request.EncryptedRequest;
import com.melrabex.chatroulette.request.JsonRequest;
import com.melrabex.chatroulette.request.MessageRequest;

import com.facebook.CallbackManager;
import com.facebook.FacebookSdk;
import com.facebook.internal.CallbackManagerImpl;
import com.velbetro.sayhi.ChatActivity;
import com.velbetro.sayhi.ChatDataHelper;
import com.velbetro.sayhi.HistoryActivity;
import com.velbetro.sayhi.SessionManager;
import com.velbetro.sayhi.chatroom.CrystalActivity;
import com.velbetro.sayhi.points.BuyPointsActivity;
import com.velbetro.sayhi.profile.ProfileOthersNewActivity;
import com.velbetro.sayhi.profile.SafetyTipsActivity;

import app.provider.ChatProvider2;

import call.UpdateCallback;

import live.aha.ui.R;
import live.aha.ui.TrackingInstant;

import java.util.concurrent.Executor;

import org.json.JSONObject;

public final class ActivityNavigator {

    /**
     * Created on the first getAdManager call and returned unchanged on every later call.
     */
    private static CallbackManagerImpl adProvider;

    /**
     * Time in milliseconds of the last plugin click that was accepted; both plugin methods read
     * and write it, so a click through either one blocks the other for 500 ms.
     */
    private static long lastClickTime = 0L;

    /**
     * Picks the request class from ChatMessageUtils.parseMessageType: type 0, 28 or 30 gets a
     * MessageRequest with the raw text, types 1, 3 and 12 get their own request classes, and any
     * other type returns null.
     */
    private static JsonRequest buildRequest(Context context, String userId, String messageId, String rawMessage,
                                             long timestamp, boolean reportable, boolean hasUnfinished) {
        String content = rawMessage;
        int type = ChatMessageUtils.parseMessageType(rawMessage);

        if (type != 0) {
            if (type == 1) {
                try {
                    // For a made-up raw value "abcd7hello~x", substring(5) gives "hello~x" and the
                    // cut at '~' gives "hello"; a '~' at index 0 is left in place because the test
                    // is tilde > 0.
                    content = rawMessage.substring(5);
                    int tilde = content.indexOf('~');
                    if (tilde > 0) {
                        content = content.substring(0, tilde);
                    }
                } catch (Exception e) {
                    // If the raw text is shorter than five characters, content stays the whole raw
                    // message and the request is still built.
                    e.printStackTrace();
                }

                int stickerId = 0;
                try {
                    // The single character at index 4 becomes the sticker id ('7' in the example
                    // above); a non-digit or a short string leaves it at 0.
                    stickerId = Integer.valueOf(rawMessage.substring(4, 5));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return new SessionGuardRequest(context, messageId, content, stickerId, timestamp);
            }

            if (type == 3) {
                try {
                    // Type 3 keeps everything after the first four characters; on failure content
                    // stays the raw message.
                    content = rawMessage.substring(4);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return new ImageUploadRequest(context, messageId, timestamp, content);
            }

            if (type == 12) {
                // This branch has no try, so raw text shorter than four characters throws here;
                // findRequest catches that and returns null.
                String signed = rawMessage.substring(4) + "_" + "SIGNING_SALT_PLACEHOLDER";
                return new MessageStampRequest(messageId, userId, signed, timestamp, reportable);
            }

            // Nonzero types other than 1, 3, 12, 28 and 30 return null, so callers get no request
            // for them.
            if (type != 28 && type != 30) {
                return null;
            }
        }

        return new MessageRequest(context, messageId, rawMessage, null, timestamp);
    }

    public static CallbackManager getAdManager(Context context) {
        if (adProvider == null) {
            // An Activity is replaced by its application context before SDK initialization; any
            // other Context is passed as given.
            Context appContext = (context instanceof Activity) ? context.getApplicationContext() : context;
            FacebookSdk.sdkInitialize(appContext);
            adProvider = new CallbackManagerImpl();
        }
        return adProvider;
    }

    public static void openHistory(Activity activity, UserProfile profile, int position) {
        Intent intent = new Intent(activity, HistoryActivity.class);
        // The user id extra is always added, even when null; the position extra is added only when
        // the id is null or empty.
        intent.putExtra("live.aha.dt", profile.userId);
        String userId = profile.userId;
        if (userId == null || userId.length() == 0) {
            intent.putExtra("live.aha.dt3", position);
        }
        activity.startActivity(intent);
    }

    public static void openSafetyTips(Activity activity) {
        Intent intent = new Intent(activity, SafetyTipsActivity.class);
        TrackingInstant app = (TrackingInstant) activity.getApplicationContext();
        app.getClass();
        intent.putExtra("live.aha.dt", "https://www.chatapp.example/help.html");
        intent.putExtra("live.aha.dt2", activity.getString(R.string.plugin_sayhihelp));
        activity.startActivity(intent);
        AnimHelper.applyBackTransition(activity);
    }

    public static void showPluginDialog(Activity activity, String pluginUrl) {
        // Throttle: with an accepted click at t=1000, a call at 1400 returns (400 < 500) and a
        // call at 1500 is accepted (500 is not < 500).
        long currentTime = System.currentTimeMillis();
        if (currentTime - lastClickTime < 500) {
            return;
        }
        lastClickTime = currentTime;
        // pluginUrl must have at least 10 characters or substring throws; lastClickTime is already
        // updated even when no '_' is found and no dialog opens.
        String pkg = pluginUrl.substring(10);
        if (pkg.indexOf('_') > -1) {
            new PluginDialog(activity, pkg).show();
        }
    }

    public static void showPluginInView(Activity activity, ViewGroup container, String pluginUrl) {
        // A null container goes to the dialog path, which does its own throttle check, so this
        // method returns before touching lastClickTime.
        if (container == null) {
            showPluginDialog(activity, pluginUrl);
            return;
        }

        long currentTime = System.currentTimeMillis();
        if (currentTime - lastClickTime < 500) {
            return;
        }
        lastClickTime = currentTime;

        String pkg = pluginUrl.substring(10);
        int underscore = pkg.indexOf('_');
        if (underscore > -1) {
            // The text before the first '_' names the plugin class; for pkg "game_x" the category
            // is "game". AnimationTask then runs on AsyncTask's background executor.
            String category = pkg.substring(0, underscore);
            String className = "com.renlevik.plugin." + category;
            AsyncTask.execute(new AnimationTask(activity, container, className, pkg));
        }
    }

    /**
     * Returns null when the query yields no rows, a null cursor or any exception; otherwise the
     * result of buildRequest, which can itself be null.
     */
    public static JsonRequest findRequest(Context context, String userId, ContentResolver resolver, String messageId, long timestamp, boolean reportable) {
        Cursor noteCursor = null;
        Cursor chatCursor = null;
        try {
            Uri uri = ChatProvider2.CONTENT_URI;

            // Matches on the int hashCode of messageId and the exact timestamp; "_id ASC" makes
            // moveToFirst pick the oldest matching row, whose column 1 holds the raw text.
            noteCursor = resolver.query(uri, ChatDataHelper.noteProjection,
                    "title=" + messageId.hashCode() + " AND created=" + timestamp,
                    null, "_id ASC");

            if (noteCursor != null && noteCursor.getCount() != 0) {
                noteCursor.moveToFirst();
                String rawMessage = noteCursor.getString(1);

                // This second query matches all rows with the same title hash, whatever their
                // timestamp.
                chatCursor = resolver.query(uri, ChatActivity.PROJECTION,
                        "title=" + messageId.hashCode(), null, "_id ASC");
                boolean hasUnfinished = ChatMessageUtils.hasUnsentMessages(chatCursor);

                return buildRequest(context, userId, messageId, rawMessage, timestamp, reportable, hasUnfinished);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            // The finally block closes both cursors on every path, including the return inside the
            // try.
            if (noteCursor != null) {
                noteCursor.close();
            }
            if (chatCursor != null) {
                chatCursor.close();
            }
        }
        return null;
    }

    public static void sendFeedback(Activity activity) {
        // The body carries the encrypted string "hiNo_millis_versionCode_a"; a null hiNo becomes
        // empty, so the string then starts with '_'.
        String[] emailList = {activity.getString(R.string.support_email)};
        String hiNo = UserPrefs.getHiNo(activity);
        StringBuilder sb = new StringBuilder();
        if (hiNo == null) {
            hiNo = "";
        }
        sb.append(hiNo);
        sb.append('_');
        sb.append(System.currentTimeMillis());
        sb.append('_');
        sb.append(AppUtils.getVersionCode(activity));
        sb.append("_a");
        String encrypted = EncryptedRequest.encryptWithDefaultKey(sb.toString());
        String body = "Suggestions & Feedback: " + encrypted;
        AppUtils.sendFeedbackEmail(activity, activity.getString(R.string.feedback), body, emailList[0]);
    }

    public static void openBuyPoints(Activity activity) {
        activity.startActivity(new Intent(activity, BuyPointsActivity.class));
        AnimHelper.applyBackTransition(activity);
    }

    public static void openCrystal(Activity activity) {
        // The result of CrystalActivity reaches the caller's onActivityResult with request code
        // 996.
        activity.startActivityForResult(new Intent(activity, CrystalActivity.class), 996);
        AnimHelper.applyBackTransition(activity);
    }

    /**
     * A null profile is ignored. The request runs only if BaseRequest.checkConnectivity returns
     * true, and its outcome reaches the callback below.
     */
    public static void openProfileChat(Activity activity, UserProfile profile, boolean videoMode) {
        if (profile == null) {
            return;
        }

        UpdateCallback callback = new UpdateCallback() {
            @Override
            public void onUpdate(int code, Object result) {
                UserProfile targetProfile = profile;
                Activity currentActivity = activity;
                try {
                    // Code 0 expects a JSONObject with the chat id under "d" and a long under
                    // "ts". A missing key or a result of another type throws, and the catch below
                    // swallows it, so nothing visible happens.
                    if (code == 0) {
                        JSONObject json = (JSONObject) result;
                        String chatId = json.getString("d");
                        long timestamp = json.getLong("ts");

                        ContentResolver cr = currentActivity.getContentResolver();
                        Uri noteUri = ChatDataHelper.saveNoteRecord(cr, targetProfile.userId, true,
                                1, timestamp, null);

                        // A ProfileOthersNewActivity caller is finished before the call screen
                        // starts, so Back does not return to that profile.
                        if (currentActivity instanceof ProfileOthersNewActivity) {
                            currentActivity.finish();
                        }

                        boolean videoChat = videoMode;
                        new VideoCallLauncher(false);

                        Context ctx = currentActivity.getApplicationContext();
                        TrackingInstant instant = (TrackingInstant) ctx;
                        Intent intent = new Intent(currentActivity, instant.getSettingsActivityClass());
                        intent.putExtra("live.aha.dt", targetProfile.userId);
                        VideoCallLauncher.launchActivity(currentActivity, chatId, 1, videoChat, noteUri, intent);

                    } else if (code == 201) {
                        AppUtils.showLongToast(currentActivity, R.string.error_not_in_user_friend_list);
                    } else {
                        AppUtils.showLongToast(currentActivity, "ERROR:" + code);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

        if (BaseRequest.checkConnectivity(activity, callback)) {
            Executor executor = SessionManager.executor;
            String peerId = profile.userId;
            // The peer id is read before the lambda runs, so the background task uses the id the
            // profile had at call time.
            executor.execute(() -> FriendCallRequest.send(activity, peerId, videoMode, callback));
        }
    }

    /**
     * Clears the "myself" flag from the most recent record that matches the given title hash.
     * If the record does not have the flag set, the method closes the cursor early and returns.
     */
    public static void clearMyselfFlag(ContentResolver cr, int titleHash) {
        Uri uri = ChatProvider2.CONTENT_URI;
        // "_id DESC" puts the highest _id first, which is the row moveToFirst reads.
        Cursor cursor = cr.query(uri, ChatActivity.PROJECTION,
                String.valueOf("title=" + titleHash),
                null, "_id DESC");

        if (cursor == null || cursor.getCount() == 0) {
            if (cursor != null) {
                cursor.close();
            }
            return;
        }

        cursor.moveToFirst();
        // Column 2 of ChatActivity.PROJECTION holds the flag; any nonzero short counts as set.
        boolean myself = cursor.getShort(2) != 0;

        if (!myself) {
            cursor.close();
            return;
        }

        ContentValues values = new ContentValues();
        long rowId = cursor.getLong(0);
        values.put("_id", rowId);
        values.put("myself", 0);
        // The update is limited to the one row by its _id; values also writes _id back to the same
        // value.
        cr.update(uri, values, "_id=" + cursor.getLong(0), null);

        if (cursor != null) {
            cursor.close();
        }
    }
}
