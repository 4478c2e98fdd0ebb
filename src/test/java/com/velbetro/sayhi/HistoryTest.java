/*
 * Checks that a message from another account shows in the chat, and that the chat's history button
 * opens the history screen for that peer with the same message listed. The other account sends
 * through MessageRequest inside asOther. The main screen starts the chat through ProfileNavigator.
 * Robolectric only records the intents an activity starts, so each screen is built by hand from
 * the intent taken off the screen that started it.
 */
package com.velbetro.sayhi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import app.util.ProfileNavigator;

import com.melrabex.chatroulette.request.MessageRequest;

import live.aha.AppTestBase;
import live.aha.ui.MainActivity;
import live.aha.ui.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The history screen, opened by a chat's history button. */
@RunWith(RobolectricTestRunner.class)
public class HistoryTest extends AppTestBase {

    @Test
    public void historyButtonShowsTheConversation() throws Exception {
        MainActivity main = signIn();
        String mine = me();
        String fred = asOther("fb-fred", "Fred", login ->
                assertEquals(0, new MessageRequest(app(), mine, "hi from fred", null, 7L).getJSONResult()));
        ProfileNavigator.openChat(main, new app.effect.UserProfile(fred, "", 1));
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        // The test waits for the message in the chat first, so the history screen is opened only
        // after the message has reached this side.
        assertTrue(waitUntil(() -> shows(chat.findViewById(android.R.id.list), "hi from fred")));

        chat.findViewById(R.id.bt_view_history).performClick();
        Intent open = shadowOf(chat).getNextStartedActivity();
        // The history button must start HistoryActivity, and the peer's id must travel in the
        // intent under the live.aha.dt extra.
        assertEquals(HistoryActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(fred, open.getStringExtra("live.aha.dt"));
        HistoryActivity history = Robolectric.buildActivity(HistoryActivity.class, open).setup().get();
        RecyclerView list = history.findViewById(android.R.id.list);
        assertTrue(waitUntil(() -> shows(list, "hi from fred")));
    }
}
