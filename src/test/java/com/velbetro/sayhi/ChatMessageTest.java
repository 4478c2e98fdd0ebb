/*
 * Covers message-level features of the chat screen. These are pictures sent from the camera or
 * gallery through the arc menu, the menu's gift and audio-call entries, and the long-press options
 * on a received message. They also include the history screen reached after many stored messages,
 * and delivery over the websocket. The helpers open a chat already showing a peer's text,
 * long-press a row and pick a labelled option, find the first ListView in a dialog, and touch one
 * arc menu item. The picture tests check delivery from the peer's side, polling as that account
 * until a text matching sp<digits>_<digits> comes back.
 */
package com.velbetro.sayhi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.util.ProfileNavigator;

import com.melrabex.chatroulette.request.MessageRequest;
import com.melrabex.chatroulette.request.Poll;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import live.aha.AppTestBase;
import live.aha.ui.MainActivity;
import live.aha.ui.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Chat messages: pictures, the arc menu, long-press options (details, copy, translate), history. */
@RunWith(RobolectricTestRunner.class)
public class ChatMessageTest extends AppTestBase {

    /** Opens a chat where the peer has sent text; waits until it shows. */
    private static ChatActivity chatWith(String account, String text) throws Exception {
        MainActivity main = signIn();
        String mine = me();
        ChatActivity chat = PerTestApp.openChat(main, asOther(account, "Peer", null));
        RecyclerView list = chat.findViewById(android.R.id.list);
        asOther(account, "Peer", login ->
                assertEquals(0, new MessageRequest(app(), mine, text, null, 7L).getJSONResult()));
        // The failure message dumps the list's text so a missing row can be seen.
        assertTrue(text(list), arrives(() -> shows(list, text)));
        return chat;
    }

    /** Long-presses the row showing text and picks the option labelled label. */
    private static void longPressOption(ChatActivity chat, String text, String label) {
        View row = find(chat.findViewById(android.R.id.list), text);
        assertNotNull(text(chat.findViewById(android.R.id.list)), row);
        // find returns the view holding the text; climbing until the parent is the RecyclerView
        // reaches the row itself, which is what takes the long click.
        while (!(row.getParent() instanceof RecyclerView)) {
            row = (View) row.getParent();
        }
        row.performLongClick();
        // The options are read from the list inside the latest dialog; matching uses contains, so
        // an option whose text holds more than the label still matches.
        Dialog options = ShadowDialog.getLatestDialog();
        ListView items = listIn(options.getWindow().getDecorView());
        for (int i = 0; i < items.getCount(); i++) {
            if (items.getItemAtPosition(i).toString().contains(label)) {
                shadowOf(items).performItemClick(i);
            }
        }
    }

    /**
     * Depth-first, returning the first ListView in child order, or null when the tree has none.
     */
    private static ListView listIn(View root) {
        if (root instanceof ListView) {
            return (ListView) root;
        }
        if (root instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) root).getChildCount(); i++) {
                ListView hit = listIn(((android.view.ViewGroup) root).getChildAt(i));
                if (hit != null) {
                    return hit;
                }
            }
        }
        return null;
    }

    /** Opens the arc "+" menu and touches its item with the given id. */
    private static void tapArcItem(ChatActivity chat, int id) {
        android.view.ViewGroup arc = chat.findViewById(R.id.arc_menu);
        // Child 1 of the arc menu container is clicked to open the menu before the item is looked
        // up.
        arc.getChildAt(1).performClick();
        View item = chat.findViewById(id);
        assertNotNull(item);
        // The item gets a raw touch down and up 50 ms apart at (1, 1) instead of performClick.
        long now = android.os.SystemClock.uptimeMillis();
        item.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, 1, 1, 0));
        item.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 50, android.view.MotionEvent.ACTION_UP, 1, 1, 0));
    }

    @Test
    public void pictureFromTheCameraIsUploadedAndReachesThePeer() throws Exception {
        // Statics are reset first so state from an earlier test does not carry into this one.
        PerTestApp.reset();
        String peer = asOther("fb-cam", "Cam", null);
        ChatActivity chat = PerTestApp.openChat(signIn(), peer);
        // The phone has a camera app.
        shadowOf(chat.getPackageManager()).addResolveInfoForIntent(
                new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE), new android.content.pm.ResolveInfo());
        tapArcItem(chat, 192341);
        ListView items = ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Item 0 of the picture dialog starts the camera, as this test checks; the gallery test
        // uses item 1.
        shadowOf(items).performItemClick(0);
        Intent capture = shadowOf(chat).getNextStartedActivityForResult().intent;
        assertEquals(android.provider.MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());

        // The camera app writes its picture where the intent says.
        File photo = new File(app.util.AppUtils.getShareDir(chat), "image.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The camera result carries no data intent, so the app has to read the file from the share
        // directory.
        shadowOf(chat).receiveResult(capture, Activity.RESULT_OK, null);
        List<String> got = new ArrayList<>();
        // Each attempt polls as the peer and adds what arrives; a text matching
        // sp<digits>_<digits> counts as the upload reaching the peer. Checked exceptions are
        // rethrown as AssertionError because the lambda cannot throw them.
        assertTrue(waitUntil(() -> {
            try {
                asOther("fb-cam", "Cam", login -> got.addAll(Poll.texts(login)));
            } catch (Exception e) {
                throw new AssertionError(e);
            }
            return got.stream().anyMatch(d -> d.matches("sp\\d+_\\d+"));
        }));
    }

    @Test
    public void pictureFromTheGalleryIsUploadedAndReachesThePeer() throws Exception {
        String peer = asOther("fb-pics", "Pics", null);
        ChatActivity chat = PerTestApp.openChat(signIn(), peer);
        tapArcItem(chat, 192341);
        Dialog choose = ShadowDialog.getLatestDialog();
        ListView items = ((androidx.appcompat.app.AlertDialog) choose).getListView();
        shadowOf(items).performItemClick(1);
        Intent pick = shadowOf(chat).getNextStartedActivityForResult().intent;
        // Unlike the camera path, the gallery path starts a chooser intent.
        assertEquals(Intent.ACTION_CHOOSER, pick.getAction());

        File photo = new File(chat.getCacheDir(), "photo.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The gallery result, unlike the camera one, carries the picked file's Uri as its data.
        shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        List<String> got = new ArrayList<>();
        assertTrue(waitUntil(() -> {
            try {
                asOther("fb-pics", "Pics", login -> got.addAll(Poll.texts(login)));
            } catch (Exception e) {
                throw new AssertionError(e);
            }
            return got.stream().anyMatch(d -> d.matches("sp\\d+_\\d+"));
        }));
    }

    @Test
    public void arcMenuGiftOpensTheGiftList() throws Exception {
        String peer = asOther("fb-gifty", "Gifty", null);
        ChatActivity chat = PerTestApp.openChat(signIn(), peer);
        tapArcItem(chat, 192342);
        // The gift list is recognised by its dialog showing the send-gift label.
        assertTrue(shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), chat.getString(R.string.send_gift)));
    }

    @Test
    public void arcMenuAudioCallNeedsAFriend() throws Exception {
        String peer = asOther("fb-caller", "Caller", null);
        ChatActivity chat = PerTestApp.openChat(signIn(), peer);
        tapArcItem(chat, 192343);
        // The peer was never added as a friend, so the call attempt must end in the
        // not-in-friend-list toast.
        String notFriend = chat.getString(R.string.error_not_in_user_friend_list);
        assertTrue(String.valueOf(ShadowToast.getTextOfLatestToast()),
                waitUntil(() -> notFriend.equals(ShadowToast.getTextOfLatestToast())));
    }

    @Test
    public void messageDetailsShowTheSender() throws Exception {
        ChatActivity chat = chatWith("fb-detail", "details please");
        // The label is the format string with an empty argument, trimmed, so it matches the option
        // text whatever the format would append.
        longPressOption(chat, "details please", chat.getString(R.string.msg_details_type, "").trim());
        Dialog details = ShadowDialog.getLatestDialog();
        assertTrue(text(details.getWindow().getDecorView()),
                shows(details.getWindow().getDecorView(), chat.getString(R.string.msg_details_from, "").trim()));
    }

    @Test
    public void copyPutsTheTextOnTheClipboard() throws Exception {
        ChatActivity chat = chatWith("fb-copy", "copy me");
        longPressOption(chat, "copy me", chat.getString(R.string.message_copy));
        ClipboardManager clip = chat.getSystemService(ClipboardManager.class);
        // The clip's first item must hold exactly the message text.
        assertEquals("copy me", clip.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(chat.getString(R.string.text_copied), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void translationShowsUnderTheMessage() throws Exception {
        ChatActivity chat = chatWith("fb-french", "bonjour ami");
        longPressOption(chat, "bonjour ami", chat.getString(R.string.menu_translate));
        // The translated text must appear as a new line in the chat list.
        assertTrue(waitUntil(() -> shows(chat.findViewById(android.R.id.list), "hello friend")));
    }

    @Test
    public void historyButtonOpensTheWholeConversation() throws Exception {
        String peer = asOther("fb-talky", "Talky", null);
        MainActivity main = signIn();
        // 300 messages go straight into the content provider one millisecond apart, starting
        // 1,000,000 ms in the past, so they keep their order before the chat opens.
        long t = System.currentTimeMillis() - 1_000_000;
        for (int i = 0; i < 300; i++) {
            ChatDataHelper.insertMessageIfAbsent(t + i, app().getContentResolver(), peer, "line " + i, (short) 0);
        }
        ChatActivity chat = PerTestApp.openChat(main, peer);
        RecyclerView list = chat.findViewById(android.R.id.list);
        // The wait makes sure all 300 stored rows are in the chat's adapter before the refresh.
        assertTrue(waitUntil(() -> list.getAdapter().getItemCount() >= 300));
        SwipeRefreshLayout refresh = chat.refreshLayout;
        // onRefresh is called directly, as a swipe would call it, and the history button must then
        // be visible.
        chat.onRefresh();
        View history = chat.findViewById(R.id.bt_view_history);
        assertEquals(View.VISIBLE, history.getVisibility());
        history.performClick();
        // next builds the activity the chat started; the history screen must list exactly the 300
        // stored messages.
        HistoryActivity all = next(chat, HistoryActivity.class);
        RecyclerView rows = all.findViewById(android.R.id.list);
        assertTrue(waitUntil(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() == 300));
        assertNotNull(refresh);
    }

    @Test
    public void textArrivesByTheWebsocketAndShows() throws Exception {
        // Socket mode makes the text reach the chat over the websocket instead of the poll;
        // finally restores polling even if the helper's assertion fails.
        server.socketMode(true);
        try {
            chatWith("fb-sockets", "over the socket");
        } finally {
            server.socketMode(false);
            // Signing in again in polling mode closes the chat socket, so later tests poll again.
            signIn();
        }
    }
}
