/*
 * Tests the official chat that ProfileNavigator opens for the account id "10003". A notice stored
 * for that id must show in its list, and a seasonal banner must appear once when the server's
 * clock reads the matching day. The banner tests move the server clock, sign in twice so both
 * login replies see that day, and then restore the clock and a static timestamp in SessionManager.
 * Only after that do they check the list.
 */
package com.velbetro.sayhi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import app.util.ProfileNavigator;

import java.util.Calendar;

import live.aha.AppTestBase;
import live.aha.ui.MainActivity;
import live.aha.ui.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The official chat: the message center's notices open in ChatOfficialActivity. */
@RunWith(RobolectricTestRunner.class)
public class ChatOfficialTest extends AppTestBase {

    private static ChatOfficialActivity openOfficialChat(MainActivity main) {
        ProfileNavigator.openChat(main, new app.effect.UserProfile("10003", "", 1));
        // This chat is started for a result, so its intent comes from
        // getNextStartedActivityForResult, not the plain start used for other chats.
        Intent open = shadowOf(main).getNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(ChatOfficialActivity.class, open).setup().get();
    }

    @Test
    public void messageCenterNoticeShowsInTheOfficialChat() throws Exception {
        MainActivity main = signIn();
        // The notice is written straight into storage under the official id, with no server
        // message involved.
        ChatDataHelper.insertMessageIfAbsent(System.currentTimeMillis(), app().getContentResolver(), "10003",
                "Welcome to the message center", (short) 0);
        ChatOfficialActivity chat = openOfficialChat(main);
        RecyclerView list = chat.findViewById(android.R.id.list);
        assertTrue(text(chat.getWindow().getDecorView()),
                waitUntil(() -> shows(list, "Welcome to the message center")));
        assertTrue(shows(chat.getWindow().getDecorView(), chat.getString(R.string.message_center)));
    }

    @Test
    public void christmasBannerShowsOnceOnTheServersDecember25() throws Exception {
        bannerShowsOnceOnTheServersDay(Calendar.DECEMBER, 25, R.string.prompt_christmas);
    }

    @Test
    public void halloweenBannerShowsOnTheServersOctober31() throws Exception {
        bannerShowsOnceOnTheServersDay(Calendar.OCTOBER, 31, R.string.prompt_halloween);
    }

    private void bannerShowsOnceOnTheServersDay(int month, int day, int titleId) throws Exception {
        // The target keeps the current year and uses noon; the difference from now becomes the
        // clock offset, so at 12:00 on 20 December it is five days.
        Calendar serverDay = Calendar.getInstance();
        serverDay.set(Calendar.MONTH, month);
        serverDay.set(Calendar.DAY_OF_MONTH, day);
        serverDay.set(Calendar.HOUR_OF_DAY, 12);
        server.clockAhead(serverDay.getTimeInMillis() - System.currentTimeMillis());
        ChatOfficialActivity chat;
        try {
            // Each login reply checks the day; the banner is shown once a year.
            signIn();
            chat = openOfficialChat(signIn());
        } finally {
            // The offset goes back to 0 in finally, so later tests see the normal clock even if
            // sign-in fails.
            server.clockAhead(0);
            // The login keeps its crystal count only for a later server time: a new process's start.
            org.robolectric.util.ReflectionHelpers.setStaticField(SessionManager.class, "latestTimestamp", 0L);
        }
        RecyclerView list = chat.findViewById(android.R.id.list);
        String title = chat.getString(titleId);
        assertTrue(text(chat.getWindow().getDecorView()), arrives(() -> shows(list, title)));
        // The second login's check has had its time; it adds no second row.
        Thread.sleep(1000);
        waitUntil(() -> true);
        // Counts the visible rows showing the title; exactly one must be present after the second
        // login.
        long rows = java.util.stream.IntStream.range(0, list.getChildCount()).filter(i -> shows(list.getChildAt(i), title)).count();
        assertEquals(text(list), 1, rows);
    }
}
