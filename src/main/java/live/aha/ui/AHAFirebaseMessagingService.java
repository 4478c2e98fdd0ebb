/*
 * Handles Firebase data pushes for the chat app. onMessageReceived reads short keys from the data
 * map and resolves, updates or creates the sender's UserProfile. It then routes on the "e" event
 * to a push handler, a background sync thread, a system-message handler, or a direct insert into
 * the chat store. When an insert reports a new row, dispatchMessage posts a notification, either
 * at once or through a Timer. It also refreshes the launcher badge from the unread count and
 * broadcasts the sender's id. showNotification takes the same insert-then-dispatch path for image
 * messages after fetching the file.
 */
package live.aha.ui;

import android.content.ContentResolver;
import android.content.Intent;

import badge.BadgeException;
import badge.BadgeUpdater;
import app.chat.CdnConfig;
import app.chat.ChatMessageUtils;
import app.chat.NotificationHelper;
import app.chat.PushMessageHandler;
import app.chat.UserPrefs;
import app.listeners.MessageSyncTask;
import loader.ProfileLoadTask;
import app.effect.JsonMessage;
import app.effect.UserProfile;

import com.melrabex.chatroulette.request.BaseRequest;
import com.melrabex.chatroulette.request.ImageDownloader;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.velbetro.sayhi.ChatDataHelper;
import com.velbetro.sayhi.FriendManager;
import com.velbetro.sayhi.MessageSender;
import com.velbetro.sayhi.SessionManager;

import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class AHAFirebaseMessagingService extends FirebaseMessagingService {

    /**
     * Static, so it is shared by every instance in the process. It counts the session resets done
     * by incoming pushes. Once it reaches 10 the reset is skipped, but the "np" early return still
     * applies.
     */
    private static int retryCount = 0;


    public static void showNotification(AHAFirebaseMessagingService service, final String imageName, final ContentResolver cr, final String fromTag, final long ts, final UserProfile user) {
        final String path = "p://" + imageName;
        boolean dirty;
        try {
            String tn = ChatMessageUtils.toThumbName(imageName);
            if (ImageDownloader.downloadFileAs(CdnConfig.rootDir, imageName + '_' + 's', tn)) {
                dirty = ChatDataHelper.insertMessageIfAbsent(ts, cr, fromTag, path, (short) 0);
            } else {
                if (!ImageDownloader.downloadFileToDir(CdnConfig.rootDir, imageName)) {
                    return;
                }
                ChatMessageUtils.createThumbnail(imageName);
                dirty = ChatDataHelper.insertMessageIfAbsent(ts, cr, fromTag, path, (short) 0);

            }
        } catch (Exception e) {
            e.printStackTrace();
            if (!ImageDownloader.downloadFileToDir(CdnConfig.rootDir, imageName)) {
                return;
            }
            ChatMessageUtils.createThumbnail(imageName);
            dirty = ChatDataHelper.insertMessageIfAbsent(ts, cr, fromTag, path, (short) 0);
        }
        if (dirty) {
            service.dispatchMessage(user, path, 700, ts);
        }
    }

    /**
     * The notification is shown only when notifications are on both globally and for this sender.
     * A delay other than zero schedules a one-shot TimerTask that calls sendNow, which comes back
     * here with delay 0. The badge and broadcast steps below run whatever the notification
     * settings are. With a delay they run now and again when the timer fires.
     */
    private void dispatchMessage(UserProfile user, String text, int delayInMillis, long messageTs) {
        if (UserPrefs.isNotificationsOn(this)// app's notifications
                && (UserPrefs.isNotifyEnabled(this, user.userId)// for the user
        )) {
            if (delayInMillis == 0) {
                NotificationHelper.postMessage(this, user, text, messageTs);
            } else {
                Timer timer = new Timer();
                timer.schedule(
                        new TimerTask() {
                            @Override
                            public final void run() {
                                try {
                                    sendNow(AHAFirebaseMessagingService.this, user, text, messageTs);
                                } finally {
                                    // Cancelling in finally ends the Timer's thread after its
                                    // single run, even if posting throws.
                                    timer.cancel();
                                }
                            }
                        },
                        delayInMillis);
                // Keeps the Timer reachable from ChatDataHelper.timers under key 999, the same key
                // for every delayed dispatch.
                ChatDataHelper.timers.put(999, timer);
            }
        }
        // Badge updates are best effort
        try {
            int unread = ChatDataHelper.countUnread(getContentResolver());
            // Caps the badge at 99, so 150 unread shows as 99.
            if (unread > 99) {
                unread = 99;
            }
            try {
                // BadgeException is swallowed here, and any other failure, including from
                // countUnread, by the outer catch. Badge problems therefore never stop the
                // broadcast below.
                BadgeUpdater.applyCount(getApplicationContext(), unread);
            } catch (BadgeException e) {
            }

        } catch (Exception e) {
        }

        // setPackage limits the broadcast to one package, and the sender's userId travels under
        // the dt2 key.
        Intent intent = new Intent("live.aha.nmsg");
        intent.putExtra("live.aha.dt2", user.userId);
        intent.setPackage("live.aha.n");
        sendBroadcast(intent);
    }

    /**
     * Entry point for the delayed TimerTask. Passing delay 0 makes dispatchMessage post directly
     * instead of scheduling again.
     */
    static void sendNow(AHAFirebaseMessagingService service, UserProfile user, String text, long messageTs) {
        service.dispatchMessage(user, text, 0, messageTs);
    }


    @Override
    public final void onMessageReceived(RemoteMessage message) {
        final Map<String, String> data = message.getData();
        // A push with no data, or with no event under "e", is dropped.
        if (data.isEmpty()) {
            return;
        }
        final String event = data.getOrDefault("e", null);
        if (event == null) {
            return;
        }
        // While a session id is held, each push (up to ten in all) clears it. If
        // FriendManager.instance is set, it also resets the SessionManager session. After that, an
        // "np" push stops here and other events continue.
        if (BaseRequest.sSessionId != null) {
            if (retryCount < 10) {
                retryCount++;
                BaseRequest.setSessionId(null);
                if (FriendManager.instance != null) {
                    try {
                        SessionManager.getInstance(this).resetSession(null);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            if (event.equals("np")) {
                return;
            }
        }
        // Nothing is processed until the local user's own tag has been stored.
        final String myTag = UserPrefs.getHiNo(this);
        if (myTag == null || myTag.length() == 0) {
            return;
        }
        if (!NotificationHelper.isLoaded()) {
            NotificationHelper.loadSettings(this);
        }
        final String content = data.getOrDefault("d", null);
        // The sender tag comes from "f" when present, else from "h".
        final String fromTag = data.getOrDefault(data.containsKey("f") ? "f" : "h", null);
        long ts = System.currentTimeMillis();
        if (data.containsKey("ts")) {
            ts = Long.valueOf(data.getOrDefault("ts", null));
        }
        JsonMessage haMessage = JsonMessage.fromMap(data);
        UserProfile user = null;
        final ContentResolver cr = getContentResolver();
        // A full profile under "u" wins: it is parsed from JSON, cached in
        // SessionManager.trackingMap and saved. A parse failure leaves user null so the fallback
        // below can build one. Otherwise the stored profile for fromTag is loaded and updated from
        // "img" and "n". It is saved again only when a setter reports a change.
        if (data.containsKey("u")) {
            try {
                user = UserProfile.fromJson(new JSONObject(haMessage.getJson().getString("u")));
                SessionManager.trackingMap.put(user.userId, user);
                ChatDataHelper.saveUser(cr, user);
            } catch (Exception e) {
                e.printStackTrace();
                user = null;
            }
        } else if (fromTag != null) {
            user = ChatDataHelper.loadUser(getContentResolver(), fromTag);
            if (user != null) {
                final boolean changedImage;
                if (data.containsKey("img")) {
                    changedImage = user.setImageFile(data.getOrDefault("img", null));
                } else {
                    changedImage = false;
                }
                final boolean changedName;
                if (data.containsKey("n")) {
                    changedName = user.setDisplayName(data.getOrDefault("n", null));
                } else {
                    changedName = false;
                }
                if (changedImage || changedName) {
                    ChatDataHelper.saveUser(cr, user);
                }
            }
        }


        // With no profile from either route, a minimal one is built from fromTag and the optional
        // "g", "n", "img", "lan" and "c" fields. It is stamped with ts as last seen and saved.
        // When fromTag is null, user can stay null.
        if (user == null && fromTag != null) {
            int gender = 0;
            if (data.containsKey("g")) {
                gender = Integer.valueOf(data.getOrDefault("g", null));
            }
            String name = "";
            if (data.containsKey("n")) {
                name = data.getOrDefault("n", null);
            }
            user = new UserProfile(fromTag, name, gender);
            if (data.containsKey("img")) {
                user.setImageFile(data.getOrDefault("img", null));
            }
            if (data.containsKey("lan")) {
                user.setLanguage(data.getOrDefault("lan", null));
            }
            if (data.containsKey("c")) {
                user.setCity(data.getOrDefault("c", null));
            }
            user.setLastSeen(ts);

            ChatDataHelper.saveUser(getContentResolver(), user);
        }

        // Anything that is not "aha", "np" or "esm" is stored as a chat message in the final
        // branch. "np" runs MessageSyncTask on a new thread, and "esm" gets a fresh MessageSender.
        if (event.equals("aha")) {
            PushMessageHandler.handlePushMessage(this, haMessage);
        } else if (event.equals("np")) {
            new Thread(new MessageSyncTask(this, content, cr, fromTag, ts, user)).start();
        } else if (event.equals("esm")) {
            try {
                PushMessageHandler.handleSystemMessage(this, JsonMessage.wrap(new JSONObject(data)),
                        new MessageSender(this), null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            long messageTs = ts;
            String msg = content;

            boolean dirty;
            try {
                if (data.containsKey("k")) {
                    String posterName = data.getOrDefault("k", null);
                    String path = "Q://" + posterName;
                    ChatDataHelper.insertMessageIfAbsent(System.currentTimeMillis(), getContentResolver(),
                            user.userId, path, (short) 0);

                    String[] t = posterName.split(";");
                    String[] tags = t[0].split(",");
                    String[] userTags = t[1].split(",");
                    ChatDataHelper.executor.execute(new ProfileLoadTask(this, userTags, user));
                    return;
                } else if (data.containsKey("d2")) {
                    // A "d2" value is passed as the tag to insertTaggedMessageIfAbsent. Without
                    // it, the plain content is inserted at ts.
                    dirty = ChatDataHelper.insertTaggedMessageIfAbsent(cr, fromTag, msg, messageTs,
                            data.getOrDefault("d2", null));
                } else {

                    dirty = ChatDataHelper.insertMessageIfAbsent(ts, cr, fromTag, content,
                            (short) 0);
                }
            } catch (Exception e) {
                e.getMessage();
                e.printStackTrace();
                // Any failure while storing ends handling without a notification.
                return;
            }
            if (dirty) {
                try {
                    // The notification timestamp comes from "m", not from ts. If "m" is absent or
                    // not a number, Long.valueOf throws, the catch prints it, and no notification
                    // is sent.
                    long messageTs1 = Long.valueOf(data.getOrDefault("m", null));
                    dispatchMessage(user, msg, 700, messageTs1);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        data.toString();
    }

    @Override
    public final void onNewToken(String regId) {
        // Passes the new token on first, then reports tracking status. A failure in the status
        // step is printed and ignored.
        SessionManager.requestSend(this, regId);
        try {
            Tracking.sendStatus(this, SessionManager.getInstance(this));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
