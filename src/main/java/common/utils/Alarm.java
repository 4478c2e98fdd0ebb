/*
 * Schedules a daily wake-up broadcast to this receiver, and on each delivery posts a reminder
 * notification whose message is picked from a set chosen by the user's stored gender. onReceive
 * posts nothing in airplane mode or without a network connection.
 */
package common.utils;

import app.chat.UserPrefs;

import app.util.AppUtils;
import app.util.NotificationUtils;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.provider.Settings;

import androidx.core.app.NotificationCompat;

import java.util.Calendar;

import live.aha.ui.R;
import live.aha.ui.TrackingInstant;

public class Alarm extends BroadcastReceiver {
    public static void schedule(Context context) {
        AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent alarmIntent = new Intent("live.aha.n");
        alarmIntent.setClass(context, Alarm.class);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, alarmIntent, PendingIntent.FLAG_IMMUTABLE);
        alarmMgr.cancel(pendingIntent); // tránh trùng
        Calendar calendar = Calendar.getInstance();
        // Sets today's 20:00:00 in the device's default time zone; milliseconds keep their current
        // value.
        calendar.set(Calendar.HOUR_OF_DAY, 20);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        long triggerAt = calendar.getTimeInMillis();
        long now = System.currentTimeMillis();
        // Moves the first trigger to tomorrow when 20:00 has passed or is under three hours away:
        // at 18:30 it fires tomorrow at 20:00, and at 10:00 it fires today at 20:00.
        triggerAt = (now > triggerAt || triggerAt - now < 3 * 3600000L) ? triggerAt + 24 * 3600000L : triggerAt;
        // tự lặp mỗi 24h
        alarmMgr.setRepeating(AlarmManager.RTC_WAKEUP, triggerAt, 24 * 3600000L, pendingIntent);
    }

    int[] maleReminderRes = {
            R.string.push_all_1,
            R.string.push_all_2,
            R.string.push_all_3,
            R.string.push_all_4,
            R.string.push_all_5,
            R.string.push_all_6,
            R.string.push_all_7
    };

    /**
     * push_female_1 fills three of the ten slots, so it is chosen for three of the ten possible
     * remainders.
     */
    int[] femaleReminderRes = {
            R.string.push_female_1,
            R.string.push_female_1,
            R.string.push_female_1,
            R.string.push_all_1,
            R.string.push_all_2,
            R.string.push_all_3,
            R.string.push_all_4,
            R.string.push_all_5,
            R.string.push_all_6,
            R.string.push_all_7
    };

    @Override
    public final void onReceive(final Context context, Intent intent) {
        // No notification is posted while airplane mode is on or the network is down; the
        // repeating alarm still fires the next day.
        if (Settings.Global.getInt(
                context.getContentResolver(),
                Settings.Global.AIRPLANE_MODE_ON, 0) != 0) {
            return;
        }

        if (!AppUtils.isNetworkConnected(context)) {
            return;
        }

        // Show notification
        NotificationManager gNotificationMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // A tap opens the main activity class that the TrackingInstant application reports.
        // NEW_TASK is required when starting an activity from a receiver context.
        Intent gNotifyIntent = new Intent(context, ((TrackingInstant) context.getApplicationContext()).getMainActivityClass());
        gNotifyIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        // No delay and a zero-length vibration, so the pattern asks for no vibration.
        long[] vibratePattern = {0, 0};

        int[] reminderRes = maleReminderRes;
        if (UserPrefs.getGender(context) == 1) {
            reminderRes = femaleReminderRes;
        }

        // Picks an index from the clock: with the 7-entry maleReminderRes, a time of 1000 ms gives
        // 1000 % 7 = 6, which is push_all_7.
        long count = System.currentTimeMillis() % reminderRes.length;
        String message = context.getString(reminderRes[(int) count]);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, gNotifyIntent, PendingIntent.FLAG_IMMUTABLE);

        // Channels exist only from Android O. On those versions the channel's settings govern the
        // notification, not the sound, lights and vibration set on the builder.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationUtils.warmUp();
            NotificationChannel channel = NotificationUtils.createAhaChannel(context.getString(R.string.app_name_aha));
            channel.setDescription(context.getString(R.string.notif_new_msg));
            channel.enableLights(true);
            channel.setLightColor(0xFF00FF00);

            gNotificationMgr.createNotificationChannel(channel);
        }
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, "aha_notif");
        mBuilder.setContentTitle(context.getString(R.string.app_name_aha));
        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
        bigTextStyle.bigText(message);
        mBuilder.setStyle(bigTextStyle);
        mBuilder.setContentText(message);
        mBuilder.setSmallIcon(R.drawable.statusbar_notif);
        mBuilder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(),
                R.mipmap.ic_launcher));
        mBuilder.setContentIntent(pendingIntent);
        mBuilder.setAutoCancel(true);
        mBuilder.setTicker(message);
        mBuilder.setVibrate(vibratePattern);
        mBuilder.setLights(0xFF00FF00, 200, 2000);
        try {
            // If setting the sound throws, the notification is still built and posted without it.
            mBuilder.setSound(Settings.System.DEFAULT_NOTIFICATION_URI);
        } catch (Exception ignore) {
        }
        Notification notification = mBuilder.build();
        notification.flags |= Notification.FLAG_SHOW_LIGHTS;
        // A fixed ID means each reminder replaces the previous one still shown, instead of
        // stacking.
        int NOTIFY_MESSAGE_ID = 15212;
        gNotificationMgr.notify(NOTIFY_MESSAGE_ID, notification);
    }
}
