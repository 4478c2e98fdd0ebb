/*
 * Drives the voice mate's custom chat under Robolectric against the test server. Helpers open the
 * chat from the mood grid, send a message and wait for the reply, or open the profile dialog. The
 * tests then act on the resulting views: the long-press menus, the "more" popup, the speech
 * recognizer's result, voice and speed changes, and the VIP gates. Waits go through waitUntil
 * until the asynchronous replies and rows show up, with the list's text as the failure message.
 */
package com.renlevik.plugin.voicemate;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import live.aha.AppTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

/** Voice mate's custom chat: the grid's custom item opens it; a typed message gets the voice mate's reply. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = VoiceMateTest.Player.class)
public class VoiceMateChatTest extends AppTestBase {

    /** Opens the voice mate and its custom chat from the mood grid; returns the chat's view. */
    private static View openCustomChat(VoiceMateActivity mate) throws Exception {
        // The grid fills asynchronously, so its state must be set and its fifth holder bound
        // before the click below can reach it.
        RecyclerView grid = mate.findViewById(android.R.id.list);
        assertTrue(waitUntil(() -> VoiceMateHelper.stateLiveData.getValue() != null
                && grid.findViewHolderForAdapterPosition(4) != null));
        // The custom item is the fifth of the grid (mood 9).
        grid.findViewHolderForAdapterPosition(4).itemView.performClick();
        // A one-slot array lets the lambda keep the fragment it finds, for use after the wait.
        Fragment[] chat = {null};
        assertTrue(waitUntil(() -> (chat[0] = mate.getSupportFragmentManager().findFragmentByTag("chatList")) != null
                && chat[0].getView() != null));
        return chat[0].requireView();
    }

    /** Signs in, opens the custom chat, says "I like sailing" and waits for the reply; returns the chat's view. */
    private static View chatted(VoiceMateActivity[] screen) throws Exception {
        // Every media source is reported as 1000 ms long with no preparation delay, so the player
        // can prepare whatever speech the chat plays.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        signIn();
        // The activity is also handed back through screen, for tests that need it after the chat.
        VoiceMateActivity mate = screen[0] = Robolectric.buildActivity(VoiceMateActivity.class).setup().get();
        View chat = openCustomChat(mate);
        EditText input = chat.findViewById(android.R.id.edit);
        input.setText("I like sailing");
        View send = chat.findViewById(live.aha.n.voicemate.R.id.bt_action);
        assertNotNull(send);
        send.performClick();
        RecyclerView list = chat.findViewById(android.R.id.list);
        // Both the sent text and the reply, which contains "sailing.", must appear in the list.
        assertTrue(text(list), waitUntil(() -> shows(list, "I like sailing") && shows(list, "sailing.")));
        return chat;
    }

    /** Opens the chat's "more" popup and taps the entry with the given id. */
    private static void more(VoiceMateActivity mate, int entry) {
        // Menu item 1 opens the popup, and the application's latest popup window is the one it has
        // just shown.
        shadowOf(mate).clickMenuItem(1);
        android.widget.PopupWindow popup = shadowOf(mate.getApplication()).getLatestPopupWindow();
        assertNotNull(popup);
        popup.getContentView().findViewById(entry).performClick();
        // Runs the work the entry posted to the main looper, so its effects are visible when this
        // returns.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    public void sendsTextAndGetsTheReply() throws Exception {
        // The whole check is in chatted.
        chatted(new VoiceMateActivity[1]);
    }

    @Test
    public void longPressDeletesAMessage() throws Exception {
        VoiceMateActivity[] mate = {null};
        View chat = chatted(mate);
        RecyclerView list = chat.findViewById(android.R.id.list);
        // The last row is the reply; with N rows before, the delete must leave N-1 and the reply's
        // text must be gone.
        int before = list.getAdapter().getItemCount();
        list.findViewHolderForAdapterPosition(before - 1).itemView.performLongClick();
        android.widget.ListView menu = ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Row 1 of the long-press menu must be delete, which the label check confirms before the
        // tap.
        org.junit.Assert.assertEquals(mate[0].getString(live.aha.ui.R.string.delete), menu.getAdapter().getItem(1).toString());
        menu.performItemClick(null, 1, 1);
        assertTrue(waitUntil(() -> list.getAdapter().getItemCount() == before - 1));
        assertTrue(text(list), !shows(list, "sailing."));
    }

    @Test
    public void changingTheVoiceWithHistoryAsksAndClearsIt() throws Exception {
        VoiceMateActivity[] mate = {null};
        View chat = chatted(mate);
        int voice = VoiceMateHelper.getSavedVoiceId(mate[0]);
        // Menu item 0 opens the profile dialog, which is then found by its tag.
        shadowOf(mate[0]).clickMenuItem(0);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        View profile = ((androidx.fragment.app.DialogFragment) mate[0].getSupportFragmentManager()
                .findFragmentByTag("vmsetprofile")).requireView();
        // Another voice than the one in use: the male voice unless it is the one in use.
        boolean male = VoiceMateHelper.findVoice(0, 0).voiceId != voice;
        profile.findViewById(male ? live.aha.n.voicemate.R.id.personality_3 : live.aha.n.voicemate.R.id.personality_1).performClick();
        profile.findViewById(live.aha.n.voicemate.R.id.bt_ok).performClick();
        // With history present, confirming a new voice first asks whether the history may be
        // cleared; ok then clears it and saves the voice.
        android.app.Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(shows(ask.getWindow().getDecorView(),
                mate[0].getString(live.aha.n.voicemate.R.string.voice_mate_chat_history_will_be_cleared)));
        find(ask.getWindow().getDecorView(), mate[0].getString(live.aha.ui.R.string.ok)).performClick();
        RecyclerView list = chat.findViewById(android.R.id.list);
        // Both must hold: the list is empty and a different voice is saved.
        assertTrue(text(list), waitUntil(() -> list.getAdapter().getItemCount() == 0
                && VoiceMateHelper.getSavedVoiceId(mate[0]) != voice));
    }

    @Test
    public void reportsTheConversation() throws Exception {
        VoiceMateActivity[] mate = {null};
        chatted(mate);
        // The popup's text2 entry reports the conversation, and the confirmation toast is waited
        // for.
        more(mate[0], android.R.id.text2);
        String submitted = mate[0].getString(live.aha.ui.R.string.abuse_submitted);
        assertTrue(waitUntil(() -> submitted.equals(ShadowToast.getTextOfLatestToast())));
    }

    @Test
    public void clearsTheHistoryAfterAsking() throws Exception {
        VoiceMateActivity[] mate = {null};
        View chat = chatted(mate);
        // The button1 entry asks before clearing, and ok must empty the list.
        more(mate[0], android.R.id.button1);
        android.app.Dialog ask = ShadowDialog.getLatestDialog();
        find(ask.getWindow().getDecorView(), mate[0].getString(live.aha.ui.R.string.ok)).performClick();
        RecyclerView list = chat.findViewById(android.R.id.list);
        assertTrue(text(list), waitUntil(() -> list.getAdapter().getItemCount() == 0));
    }

    @Test
    public void speechInputIsSentAndGetsTheReply() throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        signIn();
        VoiceMateActivity mate = Robolectric.buildActivity(VoiceMateActivity.class).setup().get();
        View chat = openCustomChat(mate);
        // With an empty box the action button starts the recognizer; what it heard fills the box.
        chat.findViewById(live.aha.n.voicemate.R.id.bt_action).performClick();
        // The recognizer request is taken from the started activities and answered with a single
        // heard phrase.
        android.content.Intent asked = shadowOf(mate).getNextStartedActivityForResult().intent;
        org.junit.Assert.assertEquals(android.speech.RecognizerIntent.ACTION_RECOGNIZE_SPEECH, asked.getAction());
        android.content.Intent heard = new android.content.Intent().putStringArrayListExtra(
                android.speech.RecognizerIntent.EXTRA_RESULTS, new java.util.ArrayList<>(java.util.List.of("I like sailing")));
        shadowOf(mate).receiveResult(asked, android.app.Activity.RESULT_OK, heard);
        EditText input = chat.findViewById(android.R.id.edit);
        org.junit.Assert.assertEquals("I like sailing", input.getText().toString());
        // The second click, now with text in the box, sends that text.
        chat.findViewById(live.aha.n.voicemate.R.id.bt_action).performClick();
        RecyclerView list = chat.findViewById(android.R.id.list);
        assertTrue(text(list), waitUntil(() -> shows(list, "I like sailing") && shows(list, "sailing.")));
    }

    @Test
    public void aReplyWithoutSpeechGetsItWhenPlayed() throws Exception {
        VoiceMateActivity[] mate = {null};
        View chat = chatted(mate);
        RecyclerView list = chat.findViewById(android.R.id.list);
        // A reply kept without its speech (key ""): its play button asks the server to speak it.
        com.velbetro.sayhi.ChatDataHelper.insertMessageIfAbsent(com.velbetro.sayhi.ChatDataHelper.getServerTime() + 1000,
                mate[0].getContentResolver(), "chatgpt", "{\"d\":\"Fair winds\",\"k\":\"\",\"n\":\"1\"}", (short) 1);
        // The row is dated 1000 after the server time, and the test then takes it as the list's
        // last row.
        assertTrue(text(list), waitUntil(() -> shows(list, "Fair winds")));
        VoiceMateFragment.MessageAdapter adapter = (VoiceMateFragment.MessageAdapter) list.getAdapter();
        int last = adapter.getItemCount() - 1;
        // The last row may be off screen; scrolling and idling bind its holder so the play toggle
        // can be clicked.
        list.scrollToPosition(last);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        list.findViewHolderForAdapterPosition(last).itemView.findViewById(android.R.id.toggle).performClick();
        VoiceMateFragment.ChatMessage[] said = {null};
        // Playing fetches speech for the kept text: the last item's key becomes a .wav name while
        // its text stays the same.
        assertTrue(waitUntil(() -> (said[0] = adapter.getItems().get(adapter.getItemCount() - 1)).key.endsWith(".wav")));
        org.junit.Assert.assertEquals("Fair winds", said[0].text);
    }

    /** Long-presses the chat's last row; returns its menu. */
    private static android.widget.ListView longPressLast(RecyclerView list) {
        list.findViewHolderForAdapterPosition(list.getAdapter().getItemCount() - 1).itemView.performLongClick();
        return ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
    }

    @Test
    public void longPressCopyNeedsVip() throws Exception {
        VoiceMateActivity[] mate = {null};
        View chat = chatted(mate);
        android.widget.ListView menu = longPressLast(chat.findViewById(android.R.id.list));
        // Row 0 of the menu must be copy; tapping it must show the VipDlg fragment.
        org.junit.Assert.assertEquals(mate[0].getString(live.aha.ui.R.string.message_copy), menu.getAdapter().getItem(0).toString());
        menu.performItemClick(null, 0, 0);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertNotNull(mate[0].getSupportFragmentManager().findFragmentByTag("VipDlg"));
    }

    @Test
    public void longPressResendsAFailedMessage() throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        signIn();
        VoiceMateActivity mate = Robolectric.buildActivity(VoiceMateActivity.class).setup().get();
        View chat = openCustomChat(mate);
        RecyclerView list = chat.findViewById(android.R.id.list);
        VoiceMateFragment.MessageAdapter adapter = (VoiceMateFragment.MessageAdapter) list.getAdapter();
        // The server can't be reached while the message goes out: it is marked failed.
        String server = System.getProperty("aha.server");
        // Port 1 on the local host refuses the connection, so the last item must reach type 4
        // before the setting is restored.
        System.setProperty("aha.server", "http://127.0.0.1:1");
        try {
            ((EditText) chat.findViewById(android.R.id.edit)).setText("I like sailing");
            chat.findViewById(live.aha.n.voicemate.R.id.bt_action).performClick();
            assertTrue(waitUntil(() -> adapter.getItemCount() > 0 && adapter.getItems().get(adapter.getItemCount() - 1).type == 4));
        } finally {
            // Restored in finally, so that a failed wait still leaves the server setting in place
            // for later tests.
            System.setProperty("aha.server", server);
        }
        android.widget.ListView menu = longPressLast(list);
        // A failed message's menu has three rows, and index 2 is resend; the reply arriving shows
        // the message went out.
        org.junit.Assert.assertEquals(3, menu.getAdapter().getCount());
        menu.performItemClick(null, 2, 2);
        assertTrue(text(list), waitUntil(() -> shows(list, "sailing.")));
    }

    @Test
    public void aReplyWhileAwayMarksTheChatsRowUnread() throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // The mate is opened from MainActivity's chat list so that the list's row can be watched
        // for the unread mark.
        live.aha.ui.MainActivity main = signIn();
        org.robolectric.android.controller.ActivityController<VoiceMateActivity> screen = VoiceMateTest.openFromChats(main);
        View chat = openCustomChat(screen.get());
        ((EditText) chat.findViewById(android.R.id.edit)).setText("I like sailing");
        // The user leaves the voice mate as the message goes out: the reply comes while it is paused.
        screen.pause();
        chat.findViewById(live.aha.n.voicemate.R.id.bt_action).performClick();
        android.widget.ImageView unread = VoiceMateTest.voiceMateRow(main).findViewById(live.aha.ui.R.id.iv_unread_view);
        // The mark is a drawable on the chats row, set while the mate is paused.
        assertTrue(waitUntil(() -> unread.getDrawable() != null));
        // Back in the chat, the mark goes.
        screen.resume();
        assertTrue(waitUntil(() -> unread.getDrawable() == null));
    }

    /** Opens the custom chat (no history yet) and its voice-mate profile dialog; returns the dialog's view. */
    private static View profile(VoiceMateActivity[] screen) throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        signIn();
        VoiceMateActivity mate = screen[0] = Robolectric.buildActivity(VoiceMateActivity.class).setup().get();
        // Nothing is sent here, so the chat has no history and a voice change needs no
        // confirmation.
        openCustomChat(mate);
        shadowOf(mate).clickMenuItem(0);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return ((androidx.fragment.app.DialogFragment) mate.getSupportFragmentManager()
                .findFragmentByTag("vmsetprofile")).requireView();
    }

    @Test
    public void profileSetsPersonalityAndSpeed() throws Exception {
        VoiceMateActivity[] mate = {null};
        View profile = profile(mate);
        int voice = VoiceMateHelper.getSavedVoiceId(mate[0]);
        // other is the voice the click below selects: findVoice(0, 0) unless that voice is already
        // in use, otherwise findVoice(1, 0).
        boolean male = VoiceMateHelper.findVoice(0, 0).voiceId != voice;
        VoiceMateHelper.VoiceItem other = male ? VoiceMateHelper.findVoice(0, 0) : VoiceMateHelper.findVoice(1, 0);
        profile.findViewById(male ? live.aha.n.voicemate.R.id.personality_3 : live.aha.n.voicemate.R.id.personality_1).performClick();
        profile.findViewById(live.aha.n.voicemate.R.id.bt_speed).performClick();
        View slider = profile.findViewById(live.aha.n.voicemate.R.id.seekbar);
        // The slider must be shown and laid out, since the touches below are placed by its height
        // and at its left edge.
        assertTrue(waitUntil(() -> slider.getVisibility() == View.VISIBLE && slider.getWidth() > 0));
        // A touch at the slider's left end picks the first step, 0.5x.
        long now = android.os.SystemClock.uptimeMillis();
        slider.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, 0, slider.getHeight() / 2f, 0));
        slider.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_UP, 0, slider.getHeight() / 2f, 0));
        profile.findViewById(live.aha.n.voicemate.R.id.bt_ok).performClick();
        // No history: no question; the new voice and its speed are kept.
        assertTrue(waitUntil(() -> VoiceMateHelper.getSavedVoiceId(mate[0]) == other.voiceId));
        // The speed is saved per voice, so it is read back for other.
        org.junit.Assert.assertEquals(0.5f, VoiceMateHelper.getSpeed(mate[0], other.voiceId), 0.01f);
    }

    @Test
    public void profileNameAndIconNeedVip() throws Exception {
        VoiceMateActivity[] mate = {null};
        View profile = profile(mate);
        EditText name = profile.findViewById(live.aha.n.voicemate.R.id.et_name);
        name.requestFocus();
        name.setText("Skipper");
        // The typed name is rejected at once and the box stays empty; the VIP dialog appears once
        // the looper runs.
        org.junit.Assert.assertEquals("", name.getText().toString());
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertNotNull(mate[0].getSupportFragmentManager().findFragmentByTag("VipDlg"));
        ((androidx.fragment.app.DialogFragment) mate[0].getSupportFragmentManager().findFragmentByTag("VipDlg")).dismissNow();
        // The first VIP dialog was dismissed, so finding one again shows that upload also requires
        // VIP.
        profile.findViewById(live.aha.n.voicemate.R.id.bt_upload).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertNotNull(mate[0].getSupportFragmentManager().findFragmentByTag("VipDlg"));
        // No picker opens.
        for (android.content.Intent i; (i = shadowOf(mate[0]).getNextStartedActivity()) != null; ) {
            // All started activities are drained, and none of them may be a content picker.
            org.junit.Assert.assertNotEquals(android.content.Intent.ACTION_GET_CONTENT, i.getAction());
        }
    }
}
