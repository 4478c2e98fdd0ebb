/*
 * Builds and posts the app's notifications for chat messages, missed calls and status text, each
 * through a builder on the "aha_notif" channel. The static sound, vibrate and loaded fields are
 * shared settings. loadSettings fills them from default preferences, the setters overwrite them,
 * and the posting methods read them at post time. postMessage turns encoded message text into a
 * display line. It may add a reply action and, when the avatar is at hand, a conversation
 * shortcut, bubble and messaging style. When the avatar must first be fetched, the half-built
 * builder goes to a callback through TrackingInstant.requestFetch and posting stops there.
 */
package app.chat;

import app.util.AppUtils;
import app.util.NotificationUtils;

import app.chat.ui.SmileyManager;
import app.effect.AvatarCache;
import app.effect.UserProfile;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ShortcutManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;
import androidx.core.app.Person;
import androidx.core.app.RemoteInput;
import androidx.core.content.LocusIdCompat;
import androidx.core.content.pm.ShortcutInfoCompat;
import androidx.core.content.pm.ShortcutManagerCompat;
import androidx.core.graphics.drawable.IconCompat;
import androidx.fragment.app.FragmentActivity;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import live.aha.ui.R;
import live.aha.ui.TrackingInstant;

public final class NotificationHelper {

    /**
     * Sound for message and status notifications; applySound treats null or an empty URI as
     * silent. It is filled by loadSettings, setSoundUri or setSoundPath, and stays null until one
     * of them runs.
     */
    private static Uri soundUri;
    /**
     * Whether notifications vibrate; false until loadSettings reads "pre_vibrate", which defaults
     * to true. When off, or during quiet hours for messages and status, the pattern becomes {0,
     * 0}.
     */
    private static boolean vibrate;
    /**
     * Set only by loadSettings and never reset, so isLoaded stays false if only the setters were
     * used.
     */
    private static boolean loaded;

    /**
     * Finishes a message notification once the sender's avatar fetch has completed.
     */
    public static void finishPostMessage(UserProfile dude, String imageFile, NotificationCompat.Builder mBuilder,
            boolean showReply, Context c, String text, boolean inQuietHours,
            NotificationManager nm, int result) {
        // A result of 0 counts as a successful fetch; any other value posts the notification
        // without a large icon or shortcut.
        if (result == 0) {
            // The bitmap is loaded again from the profile now that the file should exist; if it is
            // still null, the icon, cache entry and shortcut are all skipped.
            Bitmap icon = dude.loadImageBitmap();
            if (icon != null) {
                AvatarCache.cacheBitmap(imageFile, icon);
                mBuilder.setLargeIcon(icon);
                if (showReply) {
                    addShortcut(c, mBuilder, dude, text);
                }
            }
        }
        applySound(mBuilder, soundUri, inQuietHours);
        Notification n = mBuilder.build();
        n.flags |= Notification.FLAG_SHOW_LIGHTS;
        // Uses the same id as postMessage, so this post replaces any earlier notification from the
        // same peer.
        nm.notify(dude.userId.hashCode(), n);
    }

    /**
     * Returns true when the "aha_notif" channel exists and its importance is not IMPORTANCE_NONE,
     * creating the channel first if the list lacks it. Below Android O, or whenever a step throws,
     * it answers true, so callers treat an unknown state as enabled.
     */
    public static boolean isChannelEnabled(
            @NonNull FragmentActivity a) {
        NotificationManager nm;
        try {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                return true;
            }
            nm = (NotificationManager)
                    a.getSystemService(
                            Context.NOTIFICATION_SERVICE);
        } catch (Exception n) {
            n.printStackTrace();
            return true;
        }
        // Stays false only if the listing succeeds and no channel has the id "aha_notif"; that is
        // the one case that triggers createChannel.
        boolean find = false;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                List<NotificationChannel> list = nm.getNotificationChannels();
                for (NotificationChannel c : list) {
                    if (c.getId()
                            .equals(
                                    "aha_notif")) {
                        find = true;
                        break;
                    }
                }
            }
        } catch (Exception n) {
            // channels could not be listed, so no channel is created
            find = true;
        }
        try {
            if (!find) {
                createChannel(a);
            }
        } catch (Exception n) {
            n.printStackTrace();
            return true;
        }
        try {
            // getNotificationChannel returns null for a missing channel, so if creation failed the
            // call here throws and the method ends with true.
            return nm.getNotificationChannel("aha_notif").getImportance() != 0; // IMPORTANCE_NONE
        } catch (Exception n) {
            n.printStackTrace();
        }
        return true;
    }

    /**
     * Creates the app channel with green lights and the current vibration setting, and does
     * nothing below Android O. Quiet hours are checked once here, so the pattern set on the
     * channel reflects the moment it was created.
     */
    private static void createChannel(@NonNull FragmentActivity a) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager nm = (NotificationManager)
                    a.getSystemService(
                            Context.NOTIFICATION_SERVICE);

            NotificationUtils.warmUp();

            NotificationChannel mChannel = NotificationUtils.createAhaChannel(
                    a.getString(R.string.app_name_aha));
            mChannel.setDescription(
                    a.getString(R.string.notif_new_msg));
            mChannel.enableLights(true);
            mChannel.setLightColor(Color.GREEN);

            long[] vibrationPattern;
            boolean inQuietHours = UserPrefs.isInQuietHours(a);
            if (vibrate && !inQuietHours) {
                // Android reads the array as alternating off and on durations in milliseconds:
                // wait 100, buzz 250, pause 100, buzz 500.
                vibrationPattern = new long[]{100, 250, 100, 500};
            } else {
                // An all-zero pattern keeps vibration enabled on the channel but gives a buzz of
                // zero length.
                vibrationPattern = new long[]{0, 0};
            }
            mChannel.setVibrationPattern(vibrationPattern);

            mChannel.enableVibration(true);

            nm.createNotificationChannel(mChannel);
        }
    }

    /**
     * Reads the vibrate flag and the sound choice from default shared preferences, then marks the
     * settings as loaded.
     */
    public static void loadSettings(@NonNull Context context) {

        SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(context);
        vibrate = prefs.getBoolean("pre_vibrate", true);

        String soundPath = prefs.getString("pre_sound", "unknown");
        // The sentinel "unknown" means no sound was ever picked, so the system default
        // notification sound is used; any other stored string is parsed as a URI as it stands.
        if (soundPath.equals("unknown")) {
            soundUri = Settings.System.DEFAULT_NOTIFICATION_URI;
        } else {
            setSoundPath(soundPath);
        }

        loaded = true;
    }

    public static boolean isLoaded() {
        return loaded;
    }

    /**
     * Turns the notification into a conversation by publishing a long-lived dynamic shortcut for
     * the sender, attaching bubble metadata and swapping the style for MessagingStyle. The avatar
     * is exposed through a share-directory file and content URI. On a copy or write failure, or a
     * null URI, the method returns early and the notification keeps only what the caller already
     * set.
     */
    private static void addShortcut(
            Context c, NotificationCompat.Builder n, UserProfile dude, String text) {
        String imageFile = dude.imageFile;
        boolean imageExists = !TextUtils.isEmpty(imageFile);
        File f = imageExists ? new File(CdnConfig.rootDir, imageFile) : null;
        final File shareDir = AppUtils.getShareDir(c);
        IconCompat iconCompat = null;
        String temp_shortcut_icon_file;

        if (f != null && f.exists()) {
            // The file name is the md5 of the avatar name, so later notifications for the same
            // avatar reuse the copy; an existing file is not refreshed.
            temp_shortcut_icon_file = AppUtils.md5(imageFile);
            File shareFile = new File(shareDir, temp_shortcut_icon_file);
            if (!shareFile.exists()) {
                try {
                    AppUtils.copyFile(f, shareFile);
                } catch (IOException e) {
                    e.printStackTrace();
                    return;
                }
            }
        } else {
            // Without a local avatar file, the bundled default avatar is written once as a PNG
            // under a fixed md5 name and shared by all such senders.
            temp_shortcut_icon_file = AppUtils.md5("avatar_unknown_default");
            File shareFile = new File(shareDir, temp_shortcut_icon_file);
            if (!shareFile.exists()) {
                try {
                    Bitmap bitmap = BitmapFactory.decodeResource(c.getResources(),
                            R.drawable.avatar_unknown_default);
                    FileOutputStream out = new FileOutputStream(shareFile);
                    BufferedOutputStream bos = new BufferedOutputStream(out);
                    // PNG is lossless, so the quality argument of 0 has no effect on the output.
                    bitmap.compress(Bitmap.CompressFormat.PNG, 0, bos);
                    bos.close();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    return;
                } catch (IOException e) {
                    e.printStackTrace();
                    return;
                }
            }
        }
        Uri uri = AppUtils.getShareUri(c, temp_shortcut_icon_file);

        if (uri != null) {
            // Android R and later get an adaptive icon from the URI; older versions get a plain
            // content-URI icon.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                iconCompat = IconCompat.createWithAdaptiveBitmapContentUri(uri);
            } else {
                iconCompat = IconCompat.createWithContentUri(uri);
            }
        }

        if (iconCompat == null) return;

        final String displayName = dude.resolveName(c);
        Class<?> mainActivity = ((TrackingInstant) c.getApplicationContext())
                .getMainActivityClass();

        Intent intent = new Intent(c, mainActivity);
        intent.setAction("aha.aim");

        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        final String userId = dude.userId;
        // The category packs userId, display name, gender and the current time, joined by "_%_".
        // Categories take part in intent matching, so the timestamp makes each intent distinct.
        intent.addCategory(new StringBuilder(userId)
                .append("_%_")
                .append(displayName)
                .append("_%_")
                .append(dude.gender).append("_%_")
                .append(System.currentTimeMillis()).toString());

        // 5 is the fallback before Android N_MR1, where ShortcutManager is not available to report
        // the limit.
        int maxSize = 5;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            maxSize =
                    c.getSystemService(ShortcutManager.class)
                            .getMaxShortcutCountPerActivity();
        }
        // The new shortcut goes first, then existing dynamic shortcuts except this sender's, until
        // maxSize is reached. With maxSize 5 and five other shortcuts present, this one and the
        // first four existing ones are kept, and the fifth is dropped.
        ArrayList<ShortcutInfoCompat> sicList = new ArrayList<>(maxSize);

        final ShortcutInfoCompat.Builder builder = new ShortcutInfoCompat.Builder(c, userId);
        builder.setLocusId(new LocusIdCompat(userId));
        builder.setActivity(new ComponentName(c,
                ((TrackingInstant) c.getApplicationContext())
                        .getMainActivityClass()));
        builder.setShortLabel(displayName);
        builder.setLongLived(true);
        builder.setIcon(iconCompat);
        builder.setIntent(intent);
        final Person.Builder dislab = new Person.Builder();
        dislab.setIcon(iconCompat);
        dislab.setName(displayName);
        builder.setPerson(dislab.build());
        sicList.add(builder.build());


        List<ShortcutInfoCompat> alwaysAvailable =
                ShortcutManagerCompat.getDynamicShortcuts(c);
        for (ShortcutInfoCompat sic : alwaysAvailable) {
            if (sicList.size() >= maxSize) break;
            if (TextUtils.equals(sic.getId(), userId))
                continue;
            sicList.add(sic);
        }
        try {
            // A rejected list is only logged; the bubble and style below are still applied.
            ShortcutManagerCompat.setDynamicShortcuts(c, sicList);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }

        Class<?> chatActivity =
                ((TrackingInstant) c
                        .getApplicationContext())
                        .getAppCompatActivityClass();

        // Request code 5 is shared by all senders, but the per-user data URI makes each intent
        // distinct, so FLAG_UPDATE_CURRENT only refreshes the same sender's PendingIntent.
        PendingIntent pi = PendingIntent.getActivity(c, 5,
                new Intent(c, chatActivity)
                        .setAction(Intent.ACTION_VIEW)
                        .setData(Uri.parse(
                                "content://" + c.getPackageName()
                                        + "/bchat/" + userId)),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE
        );

        NotificationCompat.BubbleMetadata.Builder cb =
                new NotificationCompat.BubbleMetadata.Builder(pi,
                        iconCompat);

        // The bubble asks for 400 dp of height, converted to pixels for this device.
        cb.setDesiredHeight(AppUtils.dpToPx(c, 400));
        n.setBubbleMetadata(cb.build());
        // Shortcut id and locus id both equal userId, matching the shortcut published above so the
        // system links the notification to that conversation.
        n.setShortcutId(
                userId);
        n.setLocusId(new LocusIdCompat(userId));


        // Finally construct a Person object for the sender of the message.
        Person.Builder cb2 =
                new Person.Builder();
        cb2.setIcon(iconCompat);
        cb2.setName(displayName);
        Person person = cb2.build();
        n.addPerson(person);


        // "You" stands for the device user in the messaging style; the name is fixed, not taken
        // from resources.
        Person.Builder youb = new Person.Builder();
        youb.setName("You");
        Person you = youb.build();

        NotificationCompat.MessagingStyle messagingStyle =
                new NotificationCompat.MessagingStyle(you);

        long timestamp = System.currentTimeMillis();


        Person.Builder ne = new Person.Builder();
        ne.setIcon(iconCompat);
        ne.setName(displayName);

        messagingStyle.addMessage(
                new NotificationCompat.MessagingStyle.Message(
                        text, timestamp, ne.build()));
        // The builder holds one style, so this MessagingStyle replaces any BigTextStyle set on it
        // before.
        n.setStyle(messagingStyle);
    }

    public static void setVibrate(boolean vibrate) {
        NotificationHelper.vibrate = vibrate;
    }

    /**
     * Sets the sound on the builder. A null or empty URI, or quiet hours, gives silence, and on
     * Android N and later a file: URI is replaced by the system default sound. Otherwise the given
     * URI is used. Any exception is swallowed, leaving the builder's sound unchanged.
     */
    private static void applySound(@NonNull NotificationCompat.Builder n,
                                   Uri uri, boolean inQuietHours) {
        try {
            if (uri != null && uri.toString().length() > 0) {
                if (inQuietHours) {
                    n.setSound(null);
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                        && "file".equals(uri.getScheme())) {
                    n.setSound(Settings.System.DEFAULT_NOTIFICATION_URI);
                } else {
                    n.setSound(uri);
                }
            } else {
                n.setSound(null);
            }
        } catch (Exception ignore) {
        }
    }

    /**
     * Removes the peer's notification by the same userId hash used when posting, then deletes the
     * peer's key from the private "GCM" preferences.
     */
    public static void cancelNotification(
            Context context, String peerUserId) {
        NotificationManager nm = (NotificationManager)
                context.getSystemService(
                        Context.NOTIFICATION_SERVICE);
        nm.cancel(peerUserId.hashCode());
        Context appContext = context.getApplicationContext();
        SharedPreferences prefs = appContext.getSharedPreferences("GCM",
                Context.MODE_PRIVATE);
        prefs.edit().remove(peerUserId).apply();
    }

    public static void setSoundUri(Uri soundUri) {
        NotificationHelper.soundUri = soundUri;
    }

    /**
     * Unlike loadSettings, this has no sentinel check: any string, including "unknown", is parsed
     * as a URI.
     */
    public static void setSoundPath(@NonNull String soundPath) {
        soundUri = Uri.parse(soundPath);
    }

    /**
     * Posts a silent missed-call notification for kuser that opens the main activity. Unlike
     * messages, its vibration ignores quiet hours, no reply action or shortcut is added, and
     * FLAG_SHOW_LIGHTS is not set on the result.
     */
    public static void postMissedCall(final Activity c, UserProfile kuser) {
        NotificationManager nm = (NotificationManager) c.getSystemService(
                Context.NOTIFICATION_SERVICE);
        final String displayName = kuser.resolveName(c);
        Intent intent = new Intent(c, ((TrackingInstant) c.getApplicationContext())
                .getMainActivityClass());
        intent.setAction("aha.aim");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        final String userId = kuser.userId;
        intent.addCategory(new StringBuilder(userId)
                .append("_%_")
                .append(displayName)
                .append("_%_")
                .append(kuser.gender).append("_%_")
                .append(System.currentTimeMillis()).toString());

        String text = c.getString(R.string.call_missed);

        long[] vibrationPattern;
        if (vibrate) {
            vibrationPattern = new long[]{100, 250, 100, 500};
        } else {
            vibrationPattern = new long[]{0, 0};
        }

        PendingIntent pi = PendingIntent.getActivity(c,
                0, intent, PendingIntent.FLAG_IMMUTABLE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            NotificationUtils.warmUp();

            NotificationChannel mChannel = NotificationUtils.createAhaChannel(
                    c.getString(R.string.app_name_aha));
            mChannel.setDescription(
                    c.getString(R.string.notif_new_msg));
            mChannel.enableLights(true);
            mChannel.setLightColor(Color.GREEN);
            mChannel.setVibrationPattern(vibrationPattern);
            mChannel.enableVibration(true);
            nm.createNotificationChannel(mChannel);
        }

        final NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(c, "aha_notif");
        mBuilder.setContentTitle(displayName);
        NotificationCompat.BigTextStyle bs = new NotificationCompat.BigTextStyle();
        bs.bigText(text);
        mBuilder.setStyle(bs);
        mBuilder.setContentText(
                text);
        mBuilder.setSmallIcon(R.drawable.type_receive_missed);
        mBuilder.setContentIntent(pi);
        mBuilder.setAutoCancel(true);
        mBuilder.setTicker(displayName + ":" + text);
        // Green light flashing 200 ms on and 2000 ms off.
        mBuilder.setLights(Color.GREEN, 200, 2000);


        Bitmap icon = kuser.loadImageBitmap();
        if (icon != null) {
            mBuilder.setLargeIcon(icon);
        } else {
            final String remoteFile = kuser.imageFile;
            if (remoteFile != null && remoteFile.length() > 0) {
                // If requestFetch returns true, the post is left to the NotificationPostCallback
                // and this method stops. If it returns false, the notification goes out now
                // without a large icon.
                if (TrackingInstant.requestFetch(c,
                        new NotificationPostCallback(
                                kuser, remoteFile, mBuilder, nm), remoteFile)) return;
            }
        }
        try {
            // Sound is cleared on the builder for every missed call, whatever soundUri holds.
            mBuilder.setSound(null);
        } catch (Exception ignore) {
        }
        Notification n = mBuilder.build();
        nm.notify(userId.hashCode(), n);
    }

    /**
     * Posts a notification for a raw chat message from dude; id must be non-zero for a reply
     * action to be offered. The raw text picks the display line, the reply action and the
     * shortcut. Posting finishes here unless the avatar must be fetched first.
     */
    public static void postMessage(final Context c, final UserProfile dude, String text,
                                   long id) {
        boolean inQuietHours = UserPrefs.isInQuietHours(c);
        NotificationManager nm = (NotificationManager)
                c.getSystemService(Context.NOTIFICATION_SERVICE);
        String kaka;
        if (text == null || text.length() == 0) {
            kaka = c.getString(R.string.notif_new_msg);
        } else if (text.length() > 3 && text.charAt(1) == ':'
                && text.charAt(2) == '/' && text.charAt(3) == '/') {
            char c0 = text.charAt(0);
            if (c0 == 'w') {
                kaka = c.getString(R.string.winks_receive);
            } else if (c0 == 'W') {
                if (text.startsWith("W://STAMP_")) {
                    kaka = c.getString(R.string.winks_receive);
                } else {
                    kaka = c.getString(R.string.please_update_to_see);
                }
            } else if (c0 == 'V') {
                kaka = c.getString(R.string.status_video_arrived);
            } else if (c0 == 'p') {
                kaka = c.getString(R.string.status_pic_arrived);
            } else if (c0 == 'Z') {
                kaka = c.getString(R.string.zan_got_new_likes_aha);
            } else if (c0 == 's') {
                try {
                    // For 's', payloads "37" and "38" map to the two subscription messages and any
                    // other payload is shown as it is. If stripPrefix throws, the raw text is
                    // used.
                    String subText = ChatMessageUtils.stripPrefix(text);
                    if (subText.equals(String.valueOf(37))) {
                        kaka = c.getString(R.string.system_msg_subscription_on_hold);
                    } else if (subText.equals(String.valueOf(38))) {
                        kaka = c.getString(R.string.system_msg_subscription_recovered);
                    } else {
                        kaka = subText;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    kaka = text;
                }
            } else if (c0 == 'n') {
                kaka = c.getString(R.string.new_friend_request_received);
            } else if (c0 == 'a') {
                kaka = c.getString(R.string.friend_each_other);
            } else if (c0 == 'c') {
                kaka = "";
                // A call payload is split on '/'. Tracing a stripped payload of "2/0/65": action
                // 2, cFields[1] is "0" so isOutgoing is true, giving call_video followed by
                // formatDuration(65). A missing second field counts as true, and an action outside
                // 1 to 8 leaves the line empty.
                String[] cFields = ChatMessageUtils.stripPrefix(text).split("/");
                int action = Integer.parseInt(cFields[0]);
                boolean isOutgoing;
                if (cFields.length > 1) {
                    isOutgoing = cFields[1].equals("0");
                } else {
                    isOutgoing = true;
                }
                switch (action) {
                    case 1:
                    case 3:
                        kaka = c.getString(R.string.call_calling);
                        break;
                    case 2:
                    case 4:
                        // Actions 2 and 4 need a third field, the duration handed to
                        // formatDuration.
                        kaka = c.getString(isOutgoing ? R.string.call_video : R.string.call_audio) + " " + AppUtils.formatDuration(
                                Integer.parseInt(cFields[2]));
                        break;
                    case 5:
                    case 6:
                        kaka = c.getString(R.string.call_missed);
                        break;
                    case 7:
                        kaka = c.getString(R.string.call_declined);
                        break;
                    case 8:
                        kaka = c.getString(R.string.call_canceled);
                        break;
                    default:
                        break;
                }

            } else if (c0 == 'm') {
                kaka = c.getString(R.string.new_user_in_phonebook_joined);
            } else if (c0 == 'G' || c0 == 'T') {
                kaka = c.getString(R.string.gif);
            } else if (c0 == 'C') {
                kaka = c.getString(R.string.ch_share_chatroom);
            } else {
                kaka = c.getString(R.string.please_update_to_see);
            }
        } else {
            // Any other non-empty text is plain chat and is passed through
            // SmileyManager.replaceSmileysWithEmoji.
            kaka = SmileyManager.replaceSmileysWithEmoji(c, text);
        }
        final String displayName = dude.resolveName(c);
        Intent intent = new Intent(c, ((TrackingInstant) c.getApplicationContext())
                .getMainActivityClass());
        intent.setAction("aha.aim");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        String userId = dude.userId;
        intent.addCategory(new StringBuilder(userId)
                .append("_%_")
                .append(displayName)
                .append("_%_")
                .append(dude.gender).append("_%_")
                .append(System.currentTimeMillis()).toString());


        long[] vibrationPattern;
        if (vibrate && !inQuietHours) {
            vibrationPattern = new long[]{100, 250, 100, 500};
        } else {
            vibrationPattern = new long[]{0, 0};
        }

        boolean showReply;
        // Reply is offered only for a user who is not reserved and not the message center, with a
        // non-zero message id, and with raw text whose parseMessageType is 0. The check uses text,
        // not the display line.
        if (!AppUtils.isReservedUserId(userId)
                && !dude.isMessageCenter()
                && id != 0
                && ChatMessageUtils.parseMessageType(text)
                == 0) {
            showReply = true;
        } else {
            showReply = false;
        }

        PendingIntent pi;
        int sdkVer = Build.VERSION.SDK_INT;
        // Request code 0 with FLAG_IMMUTABLE; the timestamped category keeps this intent from
        // matching those of earlier posts.
        pi = PendingIntent.getActivity(c,
                0, intent, PendingIntent.FLAG_IMMUTABLE);

        if (sdkVer >= Build.VERSION_CODES.O) {

            NotificationUtils.warmUp();

            NotificationChannel mChannel = NotificationUtils.createAhaChannel(
                    c.getString(R.string.app_name_aha));
            mChannel.setDescription(
                    c.getString(R.string.notif_new_msg));
            mChannel.enableLights(true);
            mChannel.setLightColor(Color.GREEN);
            mChannel.setVibrationPattern(vibrationPattern);
            mChannel.enableVibration(true);
            nm.createNotificationChannel(mChannel);
        }

        final NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(c, "aha_notif");
        mBuilder.setContentTitle(displayName);
        NotificationCompat.BigTextStyle bs = new NotificationCompat.BigTextStyle();
        bs.bigText(kaka);
        mBuilder.setStyle(bs);
        mBuilder.setContentText(
                kaka);
        mBuilder.setSmallIcon(R.drawable.statusbar_notif);
        mBuilder.setContentIntent(pi);
        mBuilder.setAutoCancel(true);
        mBuilder.setTicker(displayName + ":" + kaka);
        mBuilder.setVibrate(vibrationPattern);
        mBuilder.setLights(Color.GREEN, 200, 2000);

        PendingIntent pi_quick_reply = null;
        if (showReply) {
            String replyLabel = c.getString(R.string.show_reply_to, displayName);
            RemoteInput.Builder rib =
                    new RemoteInput.Builder("ktReply");
            rib.setLabel(replyLabel);
            RemoteInput rr = rib.build();

            // Before Android N, the reply action just opens the main activity with the same
            // intent. From N on, it broadcasts to the app's receiver with "live.aha.dt" set to
            // userId, gender and message id joined by '_'. Both paths use userId.hashCode() as
            // request code, giving each peer its own PendingIntent, and FLAG_MUTABLE lets the
            // system add the RemoteInput result.
            if (sdkVer < Build.VERSION_CODES.N) {
                pi_quick_reply = PendingIntent.getActivity(c, userId.hashCode(),
                        intent, PendingIntent.FLAG_MUTABLE |
                                PendingIntent.FLAG_UPDATE_CURRENT);
            } else {
                Intent broadCastIntent = new Intent("live.aha.nmsg");
                broadCastIntent.setPackage(c.getPackageName());
                broadCastIntent.setClass(c, ((TrackingInstant) c.getApplicationContext())
                        .getReceiverClass());
                broadCastIntent.putExtra("live.aha.dt",
                        userId + '_' + dude.gender + '_' + id);
                pi_quick_reply = PendingIntent.getBroadcast(c, userId.hashCode(),
                        broadCastIntent, PendingIntent.FLAG_MUTABLE |
                                PendingIntent.FLAG_UPDATE_CURRENT);
            }

            NotificationCompat.Action.Builder ab = new NotificationCompat.Action.Builder(
                    R.drawable.statusbar_notif, c.getString(R.string.reply),
                    pi_quick_reply);
            ab.addRemoteInput(rr);
            NotificationCompat.Action action = ab.build();
            mBuilder.addAction(action);
        }


        Bitmap icon = dude.loadImageBitmap();
        if (icon != null) {
            mBuilder.setLargeIcon(icon);
            // With the avatar already loaded, the shortcut is built now, using the display line
            // kaka rather than the raw text.
            if (showReply) {
                addShortcut(c, mBuilder, dude, kaka);
            }
        } else {
            final String remoteFile = dude.imageFile;
            if (remoteFile != null && remoteFile.length() > 0) {

                // When requestFetch returns true, NotificationUpdater receives the builder and the
                // rest of posting, including sound, is left to it. On false, posting goes on
                // without a large icon.
                if (TrackingInstant.requestFetch(c,
                        new NotificationUpdater(
                                dude, remoteFile, mBuilder,
                                showReply, c, kaka, inQuietHours, nm), remoteFile)) return;
            }
        }
        applySound(mBuilder, soundUri, inQuietHours);

        Notification n = mBuilder.build();
        n.flags |= Notification.FLAG_SHOW_LIGHTS;
        nm.notify(userId.hashCode(), n);
    }

    /**
     * Posts a status notification whose title, text and ticker are all text, opening the main
     * activity with no action or category. The fixed id 79799 makes each status replace the
     * previous one.
     */
    public static void postStatus(Context context, String text) {
        boolean inQuietHours = UserPrefs.isInQuietHours(context);
        long[] vibrationPattern;
        NotificationManager nm = (NotificationManager) context.getSystemService(
                Context.NOTIFICATION_SERVICE);

        Intent intent = new Intent(context,
                ((TrackingInstant) context.getApplicationContext())
                        .getMainActivityClass());
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_SINGLE_TOP);


        PendingIntent pi =
                PendingIntent.getActivity(
                        context, 0, intent,
                        PendingIntent.FLAG_IMMUTABLE);

        if (vibrate && !inQuietHours) {
            vibrationPattern = new long[]{100, 250, 100, 500};
        } else {
            vibrationPattern = new long[]{0, 0};
        }


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationUtils.warmUp();

            NotificationChannel mChannel = NotificationUtils.createAhaChannel(
                    context.getString(R.string.app_name_aha));
            mChannel.setDescription(
                    context.getString(R.string.notif_new_msg));
            mChannel.enableLights(true);
            mChannel.setLightColor(Color.GREEN);
            mChannel.setVibrationPattern(vibrationPattern);
            mChannel.enableVibration(true);
            nm.createNotificationChannel(mChannel);
        }

        final NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(context, "aha_notif");
        mBuilder.setContentTitle(text);
        NotificationCompat.BigTextStyle bs = new NotificationCompat.BigTextStyle();
        bs.bigText(text);
        mBuilder.setStyle(bs);
        mBuilder.setContentText(
                text);
        mBuilder.setSmallIcon(R.drawable.statusbar_notif);
        mBuilder.setContentIntent(pi);
        mBuilder.setAutoCancel(true);
        mBuilder.setTicker(text);
        mBuilder.setVibrate(vibrationPattern);
        mBuilder.setLights(Color.GREEN, 200, 2000);

        applySound(mBuilder, soundUri, inQuietHours);
        Notification n = mBuilder.build();
        n.flags |= Notification.FLAG_SHOW_LIGHTS;
        nm.notify(79799, n);
    }
}
