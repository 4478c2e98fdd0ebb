/*
 * Exercises the chat screen's options menu and its dialogs under Robolectric, against the test
 * server that AppTestBase provides. Each test signs in, makes or reuses a second account through
 * asOther, and opens a ChatActivity to it. It then drives one menu item or dialog button and
 * checks what follows: a stored record, a finished activity, a toast, a block-list row, a
 * preference, a pinned shortcut or a started screen. chatWithGreeting and button keep setup and
 * dialog lookup in one place. waitUntil and arrives wrap each check whose outcome depends on a
 * server round trip.
 */
package com.velbetro.sayhi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ShortcutManager;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import app.util.ProfileNavigator;

import com.melrabex.chatroulette.request.MessageRequest;

import live.aha.AppTestBase;
import live.aha.ui.BlockListActivity;
import live.aha.ui.MainActivity;
import live.aha.ui.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The chat's options menu: hotlist, end chat, block, report abuse, notifications, pin a shortcut. */
@RunWith(RobolectricTestRunner.class)
public class ChatMenuTest extends AppTestBase {

    /** Opens a chat with a new account that has said hello first. */
    private static ChatActivity chatWithGreeting(String account) throws Exception {
        // Signing in first lets me() return this device's account id, which is captured here so
        // the peer's request below can be addressed to it.
        MainActivity main = signIn();
        String mine = me();
        // Passing null as the action gives the peer's id without sending anything, and the chat is
        // open before the greeting is sent, so the greeting has to arrive live.
        ChatActivity chat = PerTestApp.openChat(main, asOther(account, "Peer", null));
        RecyclerView list = chat.findViewById(android.R.id.list);
        // The peer sends the greeting to this account; a result of 0 is what the assertion takes
        // as success.
        asOther(account, "Peer", login ->
                assertEquals(0, new MessageRequest(app(), mine, "hello there", null, 7L).getJSONResult()));
        // arrives waits until the text reaches the open list, so callers get a chat that already
        // shows one received message.
        assertTrue(arrives(() -> shows(list, "hello there")));
        return chat;
    }

    @Test
    public void addToHotlistMakesThePeerAFriend() throws Exception {
        String bob = asOther("fb-hot", "Hotty", null);
        ChatActivity chat = PerTestApp.openChat(signIn(), bob);
        // clickMenuItem goes through the activity's own menu handling, as a tap would; the failure
        // message carries the latest toast so a server error shows up in the report.
        shadowOf(chat).clickMenuItem(R.id.menu_chat_add_to_hotlist);
        assertTrue(String.valueOf(ShadowToast.getTextOfLatestToast()),
                waitUntil(() -> ChatDataHelper.hasRecord(chat, bob)));
    }

    /** The view whose whole text is the label (the dialog's question also names it). */
    private static android.view.View button(android.view.View root, String label) {
        // Depth-first search in which a TextView matches only when its whole text equals the
        // label, so a dialog question that merely contains the word is passed over.
        if (root instanceof android.widget.TextView && label.contentEquals(((android.widget.TextView) root).getText())) {
            return root;
        }
        // Children are searched in order and the first hit wins; null means no view in this
        // subtree carries the label.
        if (root instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) root).getChildCount(); i++) {
                android.view.View hit = button(((android.view.ViewGroup) root).getChildAt(i), label);
                if (hit != null) {
                    return hit;
                }
            }
        }
        return null;
    }

    @Test
    public void friendRequestInTheChatIsAccepted() throws Exception {
        MainActivity main = signIn();
        String mine = me();
        // The peer's KeyedSessionRequest to this account is sent before the chat opens, so the
        // chat meets it as an existing message when it loads.
        String peer = asOther("fb-asks", "Asker", login ->
                assertEquals(0, new app.chat.action.KeyedSessionRequest(app(), mine, "").getJSONResult()));
        ChatActivity chat = PerTestApp.openChat(main, peer);
        // The label comes from resources, so the search follows whatever text the app's button
        // shows.
        String accept = chat.getString(R.string.accept);
        // The request arrives as a message in the chat, which asks at once.
        assertTrue(arrives(() -> ShadowDialog.getLatestDialog() != null
                && button(ShadowDialog.getLatestDialog().getWindow().getDecorView(), accept) != null));
        // The button is found again because the dialog looked up inside the lambda is not kept.
        button(ShadowDialog.getLatestDialog().getWindow().getDecorView(), accept).performClick();
        // Accepting must store a record for the peer, the same check the hotlist test uses.
        assertTrue(String.valueOf(ShadowToast.getTextOfLatestToast()), waitUntil(() -> ChatDataHelper.hasRecord(chat, peer)));
    }

    @Test
    public void endChatDeletesTheMessagesAndCloses() throws Exception {
        ChatActivity chat = chatWithGreeting("fb-end");
        String peer = chat.peer.userId;
        // Ending the chat finishes the activity at once with no confirmation dialog, which is why
        // isFinishing is checked without waiting.
        shadowOf(chat).clickMenuItem(R.id.menu_chat_end_chat);
        assertTrue(chat.isFinishing());
        // A fresh MainActivity and chat show what is stored after the end, not what the closed
        // activity still holds in memory.
        ChatActivity again = PerTestApp.openChat(Robolectric.buildActivity(MainActivity.class).setup().get(), peer);
        // This wait has a condition that never holds and its result is ignored; it only gives the
        // reopened chat's loading time to run before the list is checked.
        waitUntil(() -> false);
        assertFalse(shows(again.findViewById(android.R.id.list), "hello there"));
    }

    @Test
    public void blockPutsThePeerOnTheBlockList() throws Exception {
        String dan = asOther("fb-blockme", "Danny", null);
        ChatActivity chat = PerTestApp.openChat(signIn(), dan);
        shadowOf(chat).clickMenuItem(R.id.menu_chat_block);
        // Blocking asks first; the latest dialog is that confirmation, and its OK button is found
        // by its label.
        Dialog confirm = ShadowDialog.getLatestDialog();
        find(confirm.getWindow().getDecorView(), chat.getString(R.string.ok)).performClick();
        // Once the server has taken the block, the chat closes.
        assertTrue(waitUntil(chat::isFinishing));
        // The block list is built as a new screen; the check matches the substring "Da" of the
        // peer's display name, and the failure message dumps the screen's text.
        BlockListActivity blocked = Robolectric.buildActivity(BlockListActivity.class).setup().get();
        RecyclerView list = blocked.findViewById(R.id.list);
        assertTrue(text(blocked.getWindow().getDecorView()), waitUntil(() -> shows(list, "Da")));
    }

    @Test
    public void reportAbuseSendsTheReportAndDeletesTheChat() throws Exception {
        ChatActivity chat = chatWithGreeting("fb-rude");
        shadowOf(chat).clickMenuItem(R.id.menu_chat_report);
        Dialog report = ShadowDialog.getLatestDialog();
        ((EditText) report.findViewById(R.id.et)).setText("rude words");
        // button1 is the dialog's positive button; a reason is typed into R.id.et first, since
        // reportNeedsAReason shows an empty one is refused.
        report.findViewById(android.R.id.button1).performClick();
        assertTrue(String.valueOf(ShadowToast.getTextOfLatestToast()), waitUntil(() ->
                chat.getString(R.string.abuse_submitted).equals(ShadowToast.getTextOfLatestToast())));
        // The report's effect on the open chat is seen as the greeting leaving its list.
        assertTrue(waitUntil(() -> !shows(chat.findViewById(android.R.id.list), "hello there")));
    }

    @Test
    public void reportNeedsAReason() throws Exception {
        String peer = asOther("fb-quiet", "Quiet", null);
        ChatActivity chat = PerTestApp.openChat(signIn(), peer);
        shadowOf(chat).clickMenuItem(R.id.menu_chat_report);
        Dialog report = ShadowDialog.getLatestDialog();
        // With the field left empty, the positive button must give the empty-field toast and leave
        // the dialog showing.
        report.findViewById(android.R.id.button1).performClick();
        assertEquals(chat.getString(R.string.group_error_should_not_be_empty), ShadowToast.getTextOfLatestToast());
        assertTrue(report.isShowing());
    }

    @Test
    public void notificationsToggleIsKeptPerPeer() throws Exception {
        String peer = asOther("fb-noisy", "Noisy", null);
        ChatActivity chat = PerTestApp.openChat(signIn(), peer);
        // optionsMenu can still be null right after setup, so the test waits for it before using
        // it.
        assertTrue(waitUntil(() -> chat.optionsMenu != null));
        // Notifications start enabled for a new peer; one performIdentifierAction must turn off
        // both the stored flag and the item's checked state.
        assertTrue(app.chat.UserPrefs.isNotifyEnabled(chat, peer));
        chat.optionsMenu.performIdentifierAction(R.id.menu_chat_notification, 0);
        assertFalse(app.chat.UserPrefs.isNotifyEnabled(chat, peer));
        assertFalse(chat.optionsMenu.findItem(R.id.menu_chat_notification).isChecked());
    }

    @Test
    public void pinShortcutRequestsALauncherShortcutToTheChat() throws Exception {
        String peer = asOther("fb-pin", "Pinned", null);
        ChatActivity chat = PerTestApp.openChat(signIn(), peer);
        shadowOf(chat).clickMenuItem(R.id.menu_chat_create_shotcut);
        ShortcutManager sm = chat.getSystemService(ShortcutManager.class);
        // Exactly one pinned shortcut is expected, and its intent must carry the peer id in the
        // "live.aha.dt2" extra.
        assertEquals(1, sm.getPinnedShortcuts().size());
        assertEquals(peer, sm.getPinnedShortcuts().get(0).getIntent().getStringExtra("live.aha.dt2"));
    }

    @Test
    public void newChatWithoutPointsOffersToBuyPoints() throws Exception {
        String peer = asOther("fb-stranger", "Stranger", null);
        MainActivity main = signIn();
        // Going through ProfileNavigator instead of PerTestApp.openChat runs the app's own path
        // into a new chat, which is what raises the points dialog.
        ProfileNavigator.openChat(main, new app.effect.UserProfile(peer, "", 1));
        // The chat is built by hand from the intent MainActivity started, since Robolectric
        // records started activities without launching them.
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(shows(ask.getWindow().getDecorView(), chat.getString(R.string.reduce_points_title)));
        // Drains activities started during setup so that the next one read is the one the buy
        // button starts.
        while (shadowOf(chat).getNextStartedActivity() != null) {
            // screens started before
        }
        find(ask.getWindow().getDecorView(), chat.getString(R.string.buy_points)).performClick();
        assertEquals(com.velbetro.sayhi.points.BuyPointsActivity.class.getName(),
                shadowOf(chat).getNextStartedActivity().getComponent().getClassName());
        // Choosing to buy also finishes the chat.
        assertTrue(chat.isFinishing());
    }
}
