/*
 * Checks what a peer's message does while no chat is open: the notification it raises, the reply
 * sent from that notification's action, the direct-reply screen and the bubble chat screen.
 * notified signs in, has the peer send a text, and waits for a notification whose first action
 * names that peer. It returns that notification and hands the peer id back through a one-slot
 * array. Each test then replies by its own route and reads the peer's inbox through
 * PerTestApp.peerGets.
 */
package com.velbetro.sayhi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.EditText;

import androidx.core.app.RemoteInput;
import androidx.recyclerview.widget.RecyclerView;

import com.melrabex.chatroulette.request.MessageRequest;
import com.velbetro.sayhi.receiver.DirectReplyActivity;

import java.util.List;

import live.aha.AppTestBase;
import live.aha.ui.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A message from a peer while no chat is open: its notification, the quick reply, the bubble chat. */
@RunWith(RobolectricTestRunner.class)
public class ChatNotifyTest extends AppTestBase {

    /** Signs in, lets the peer send text, returns the notification it brings. */
    private static Notification notified(String account, String text, String[] peer) throws Exception {
        signIn();
        String mine = me();
        peer[0] = asOther(account, "Peer", login ->
                assertEquals(0, new MessageRequest(app(), mine, text, null, 7L).getJSONResult()));
        NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        // A message an earlier test left on the server may come first: take this peer's notice.
        java.util.function.Predicate<Notification> fromPeer = n -> n.actions != null
                && shadowOf(n.actions[0].actionIntent).getSavedIntent().getStringExtra("live.aha.dt").startsWith(peer[0] + "_");
        assertTrue(waitUntil(() -> shadowOf(nm).getAllNotifications().stream().anyMatch(fromPeer)));
        // The same predicate picks the result, so the notification waited for is the one returned.
        return shadowOf(nm).getAllNotifications().stream().filter(fromPeer).findFirst().get();
    }

    @Test
    public void quickReplyFromTheNotificationReachesThePeer() throws Exception {
        Notification n = notified("fb-replyme", "are you there?", new String[1]);
        Intent typed = new Intent();
        Bundle answers = new Bundle();
        answers.putCharSequence("ktReply", "yes I am");
        // addResultsToIntent stores the typed reply as clip data under the "ktReply" key given to
        // the RemoteInput.
        RemoteInput.addResultsToIntent(new RemoteInput[] {new RemoteInput.Builder("ktReply").build()}, typed, answers);
        // The system hands the typed reply to the receiver the action names.
        Intent delivered = new Intent(shadowOf(n.actions[0].actionIntent).getSavedIntent());
        // fillIn with FILL_IN_CLIP_DATA copies that clip data into the action's intent, giving the
        // intent the receiver would get.
        delivered.fillIn(typed, Intent.FILL_IN_CLIP_DATA);
        assertEquals(com.velbetro.sayhi.receiver.BootReceiver.class.getName(), delivered.getComponent().getClassName());
        // The receiver named by the action is called directly with the merged intent.
        new com.velbetro.sayhi.receiver.BootReceiver().onReceive(app(), delivered);
        List<String> got = PerTestApp.peerGets("fb-replyme", "yes I am");
        assertTrue(got.toString(), got.contains("yes I am"));
    }

    @Test
    public void directReplyScreenSendsTheReply() throws Exception {
        String[] peer = new String[1];
        notified("fb-direct", "reply please", peer);
        // The "live.aha.dt" value starts with the peer id and an underscore, as in the
        // notification; the reply text goes in "live.aha.dt2".
        Intent open = new Intent(app(), DirectReplyActivity.class)
                .putExtra("live.aha.dt", peer[0] + "_1_" + System.currentTimeMillis()).putExtra("live.aha.dt2", "direct answer");
        Robolectric.buildActivity(DirectReplyActivity.class, open).setup();
        List<String> got = PerTestApp.peerGets("fb-direct", "direct answer");
        assertTrue(got.toString(), got.contains("direct answer"));
    }

    @Test
    public void bubbleChatShowsTheConversationAndSends() throws Exception {
        String[] peer = new String[1];
        notified("fb-bubbly", "bubble hello", peer);
        // The bubble screen is opened with a content Uri whose last path segment is the peer id.
        Intent open = new Intent(app(), BubbleChatActivity.class).setAction(Intent.ACTION_VIEW)
                .setData(Uri.parse("content://" + app().getPackageName() + "/bchat/" + peer[0]));
        BubbleChatActivity bubble = Robolectric.buildActivity(BubbleChatActivity.class, open).setup().get();
        RecyclerView list = bubble.findViewById(android.R.id.list);
        assertNotNull(list);
        assertTrue(text(bubble.getWindow().getDecorView()), waitUntil(() -> shows(list, "bubble hello")));
        ((EditText) bubble.findViewById(R.id.et)).setText("bubble answer");
        bubble.findViewById(R.id.bt_video_or_send).performClick();
        List<String> got = PerTestApp.peerGets("fb-bubbly", "bubble answer");
        assertTrue(got.toString(), got.contains("bubble answer"));
    }
}
