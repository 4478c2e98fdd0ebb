/*
 * Checks background entry points of the app: a Firebase push fed straight into the messaging
 * service, a boot broadcast sent to the app's own package, and the chat content provider used
 * across account switches. Effects are read back through Robolectric shadows of
 * NotificationManager and AlarmManager, through the chat screen, or through count, which queries
 * ChatProvider2 with a raw where clause and no arguments.
 */
package com.velbetro.sayhi.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;

import app.provider.ChatProvider2;

import com.google.firebase.messaging.RemoteMessage;
import com.velbetro.sayhi.ChatActivity;

import java.util.Calendar;

import live.aha.AppTestBase;
import live.aha.ui.AHAFirebaseMessagingService;
import live.aha.ui.TrackingInstant;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

/** Pushes, boot, and the per-account providers. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundTest extends AppTestBase {

    @Test
    public void pushedTextIsStoredAndNotified() throws Exception {
        signIn();
        Bundle data = new Bundle();
        // "f" is the sender id reused below to open the chat, "d" the text later looked for in it,
        // and "m" a millisecond timestamp.
        data.putString("e", "m");
        data.putString("f", "20000042");
        data.putString("n", "Frank");
        data.putString("d", "pushed hello");
        data.putString("m", String.valueOf(System.currentTimeMillis()));
        // Calls the service's callback directly, with no Firebase connection involved.
        Robolectric.setupService(AHAFirebaseMessagingService.class).onMessageReceived(new RemoteMessage(data));

        NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        assertTrue(waitUntil(() -> !shadowOf(nm).getAllNotifications().isEmpty()));
        // Opens the chat with the same id the push named as sender.
        Intent open = new Intent(app(), ChatActivity.class).putExtra("live.aha.dt", "20000042");
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, open).setup().get();
        assertTrue(waitUntil(() -> shows(chat.findViewById(android.R.id.list), "pushed hello")));
    }

    @Test
    public void bootSchedulesTheDailyReminderAt20() throws Exception {
        // Restricting the broadcast to the app's package delivers it only to the app's own
        // receivers.
        app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(app().getPackageName()));
        AlarmManager am = (AlarmManager) app().getSystemService(Context.ALARM_SERVICE);
        assertTrue(waitUntil(() -> shadowOf(am).peekNextScheduledAlarm() != null));
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(am).getNextScheduledAlarm();
        // The alarm must repeat once a day.
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.getTriggerAtMs());
        // Calendar.getInstance uses the default time zone, so the alarm must fall in the 20th
        // local hour.
        assertEquals(20, at.get(Calendar.HOUR_OF_DAY));
    }

    private static int count(String where) {
        // The cursor is closed by try-with-resources once its row count is read.
        try (Cursor c = app().getContentResolver().query(ChatProvider2.CONTENT_URI, null, where, null, null)) {
            return c.getCount();
        }
    }

    @Test
    public void providersKeepEachAccountApart() {
        // Inserts as account 111, then switches to 222 to show the row is not visible there.
        TrackingInstant.switchAccount(app(), "111");
        ContentValues row = new ContentValues();
        row.put("title", 5);
        row.put("note", "mine");
        row.put("myself", 1);
        row.put("created", 1L);
        assertNotNull(app().getContentResolver().insert(ChatProvider2.CONTENT_URI, row));
        TrackingInstant.switchAccount(app(), "222");
        assertEquals(0, count("note='mine'"));

        // Back in 111 the row must be found again; update and delete must each return exactly one
        // row.
        TrackingInstant.switchAccount(app(), "111");
        ContentValues change = new ContentValues();
        change.put("note", "edited");
        assertEquals(1, app().getContentResolver().update(ChatProvider2.CONTENT_URI, change, "title=5", null));
        assertEquals(1, count("note='edited'"));
        assertEquals(1, app().getContentResolver().delete(ChatProvider2.CONTENT_URI, "title=5", null));
        assertFalse(count("title=5") > 0);
    }
}
