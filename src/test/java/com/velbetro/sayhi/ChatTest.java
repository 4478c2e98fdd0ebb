/*
 * Covers the basic one-to-one chat. Text typed and sent must show in the list and be received by
 * the peer's poll. Text from another account must arrive by polling and show. The smiley panel
 * must put an emoji into the input. The local openChat goes through ProfileNavigator and builds
 * the ChatActivity from the intent MainActivity started.
 */
package com.velbetro.sayhi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import app.util.ProfileNavigator;

import com.melrabex.chatroulette.request.Poll;
import com.melrabex.chatroulette.request.MessageRequest;

import java.util.ArrayList;
import java.util.List;

import live.aha.AppTestBase;
import live.aha.ui.MainActivity;
import live.aha.ui.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** One-to-one chat: open a chat from the app, send and receive text through the server replacement. */
@RunWith(RobolectricTestRunner.class)
public class ChatTest extends AppTestBase {

    private static ChatActivity openChat(MainActivity main, String peerId) {
        ProfileNavigator.openChat(main, new app.effect.UserProfile(peerId, "", 1));
        // The plain started intent is read here, unlike the for-result variant the official chat
        // needs.
        Intent open = shadowOf(main).getNextStartedActivity();
        return Robolectric.buildActivity(ChatActivity.class, open).setup().get();
    }

    @Test
    public void sentTextIsShownAndReachesThePeer() throws Exception {
        List<String> received = new ArrayList<>();
        String bob = asOther("fb-bob", "Bob", null);
        MainActivity main = signIn();
        ChatActivity chat = openChat(main, bob);
        RecyclerView list = chat.findViewById(android.R.id.list);

        ((EditText) chat.findViewById(R.id.et)).setText("hello bob");
        // A click with text in the field sends it, as the two checks that follow confirm.
        chat.findViewById(R.id.bt_video_or_send).performClick();
        assertTrue(waitUntil(() -> shows(list, "hello bob")));

        // Bob's phone polls its chat host and gets the text.
        asOther("fb-bob", "Bob", login -> received.addAll(Poll.texts(login)));
        assertTrue(received.contains("hello bob"));
    }

    @Test
    public void textFromAnotherAccountArrivesByThePollAndShows() throws Exception {
        MainActivity main = signIn();
        String mine = me();
        ChatActivity chat = openChat(main, asOther("fb-carol", "Carol", null));
        RecyclerView list = chat.findViewById(android.R.id.list);
        asOther("fb-carol", "Carol", login ->
                assertEquals(0, new MessageRequest(app(), mine, "hi from carol", null, 7L).getJSONResult()));
        assertTrue(arrives(() -> shows(list, "hi from carol")));
    }

    @Test
    public void smileyPanelPutsAnEmojiIntoTheInput() throws Exception {
        String other = asOther("fb-gina", "Gina", null);
        ChatActivity chat = openChat(signIn(), other);
        EditText input = chat.findViewById(R.id.et);
        // Clicking android.R.id.custom opens the smiley panel; the wait covers the panel showing.
        chat.findViewById(android.R.id.custom).performClick();
        assertTrue(waitUntil(() -> chat.inputBar.inputHelper.isPanelShowing()));
        // The first page of the pager is a grid of smileys; tap the first one.
        ViewGroup pages = (ViewGroup) ((ViewGroup) chat.findViewById(R.id.pager)).getChildAt(0);
        assertTrue(waitUntil(() -> pages.getChildCount() > 0
                && ((ViewGroup) pages.getChildAt(0)).getChildCount() > 0));
        ((ViewGroup) pages.getChildAt(0)).getChildAt(0).performClick();
        // Any non-empty input counts, since the test does not fix which emoji comes first.
        assertTrue(waitUntil(() -> input.getText().length() > 0));
    }
}
