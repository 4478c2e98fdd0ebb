package com.velbetro.sayhi;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import app.util.ProfileNavigator;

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

    @Test
    public void messageCenterNoticeShowsInTheOfficialChat() throws Exception {
        MainActivity main = signIn();
        ChatDataHelper.insertMessageIfAbsent(System.currentTimeMillis(), app().getContentResolver(), "10003",
                "Welcome to the message center", (short) 0);
        ProfileNavigator.openChat(main, new app.effect.UserProfile("10003", "", 1));
        Intent open = shadowOf(main).getNextStartedActivityForResult().intent;
        ChatOfficialActivity chat = Robolectric.buildActivity(ChatOfficialActivity.class, open).setup().get();
        RecyclerView list = chat.findViewById(android.R.id.list);
        assertTrue(text(chat.getWindow().getDecorView()),
                waitUntil(() -> shows(list, "Welcome to the message center")));
        assertTrue(shows(chat.getWindow().getDecorView(), chat.getString(R.string.message_center)));
    }
}
