/*
 * Feeds hand-built Firebase payloads into the messaging service and checks where each kind ends
 * up: a row in ChatProvider2, a notification, or a local broadcast. push turns alternating key and
 * value strings into the message bundle. stored looks up a chat by the hash code of the user id in
 * its title column and a text prefix. listen collects every intent of one local action. Some tests
 * first reset static state left in the process by earlier tests: notifierOfThisApp rebinds
 * SessionManager.notifier to this test's Application, and endPolls clears the session and waits so
 * an earlier poll loop stops.
 */
package com.velbetro.sayhi.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.chat.CdnConfig;
import app.chat.action.ImageUploadRequest;
import app.provider.ChatProvider2;
import app.util.AppUtils;

import com.google.firebase.messaging.RemoteMessage;
import com.melrabex.chatroulette.request.BaseRequest;
import com.velbetro.sayhi.ChatDataHelper;
import com.velbetro.sayhi.MessageSender;
import com.velbetro.sayhi.SessionManager;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import live.aha.AppTestBase;
import live.aha.ui.AHAFirebaseMessagingService;
import live.aha.ui.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The other kinds of push: a picture, points, crystals and warnings, gifts, match events. */
@RunWith(RobolectricTestRunner.class)
public class PushKindsTest extends AppTestBase {

    /**
     * Pairs must come in key-value order and in even number: push("e", "np", "f", id) gives e to
     * np and f to id, while an odd count runs past the end of the array at pairs[i + 1].
     */
    private static void push(String... pairs) {
        Bundle data = new Bundle();
        for (int i = 0; i < pairs.length; i += 2) {
            data.putString(pairs[i], pairs[i + 1]);
        }
        Robolectric.setupService(AHAFirebaseMessagingService.class).onMessageReceived(new RemoteMessage(data));
    }

    /** Whether the chat with userId holds a message whose text starts with prefix. */
    private static boolean stored(String userId, String prefix) {
        // The title column holds the user id's hashCode as a string. LIKE matches the prefix, so a
        // "%" or "_" inside the prefix acts as a wildcard.
        try (Cursor c = app().getContentResolver().query(ChatProvider2.CONTENT_URI, null,
                "title=? AND note LIKE ?", new String[]{String.valueOf(userId.hashCode()), prefix + "%"}, null)) {
            return c.getCount() > 0;
        }
    }

    private static boolean notified() {
        NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        // Any notification counts, including one from an earlier push in the same test.
        return !shadowOf(nm).getAllNotifications().isEmpty();
    }

    /**
     * A real process makes one Application; each test makes another while the chat service (and
     * its notifier, which pushes of gifts, crystals and rewards write through) stays from the first.
     */
    private static void notifierOfThisApp() {
        SessionManager.notifier = new MessageSender(app());
    }

    /** An earlier test's poll loop ends once nobody is signed in (after its one-second pause). */
    private static void endPolls() throws InterruptedException {
        // With no session the loop stops after its pause; sleeping 1300 ms leaves 300 ms beyond
        // that one second.
        BaseRequest.setSessionId(null);
        Thread.sleep(1300);
    }

    @Test
    public void pushedPictureIsDownloadedStoredAndNotified() throws Exception {
        signIn();
        String mine = me();
        endPolls();
        // Each test's Application puts "https://" in front of the picture host again.
        while (CdnConfig.spUrl.startsWith("https://https://")) {
            CdnConfig.spUrl = CdnConfig.spUrl.substring(8);
        }
        // Writes two 20 by 20 JPEG files, named "1" and "1_s", under the pic folder of the picture
        // root; the upload below names "pic/1".
        File dir = new File(CdnConfig.rootDir, "pic");
        dir.mkdirs();
        for (String name : new String[]{"1", "1_s"}) {
            try (FileOutputStream out = new FileOutputStream(new File(dir, name))) {
                Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
        }
        // A one-element array lets the lambda hand the picture id back out.
        String[] id = {null};
        // The upload runs as another user, and the id returned is used as the push's sender.
        String peer = asOther("fb-picsender", "Pia", login -> {
            ImageUploadRequest up = new ImageUploadRequest(app(), mine, 1L, "pic/1");
            // A result of 0 is required before the response's "d" field is read as the picture id.
            assertEquals(0, up.getJSONResult());
            id[0] = up.response.getString("d");
        });
        push("e", "np", "f", peer, "n", "Pia", "d", id[0], "m", String.valueOf(System.currentTimeMillis()));
        assertTrue(waitUntil(() -> stored(peer, "p://" + id[0])));
        assertTrue(waitUntil(PushKindsTest::notified));
    }

    @Test
    public void pointsCrystalsAndWarningsGoToTheMessageCenter() throws Exception {
        signIn();
        // System messages go to the message center's chat, whose user id is looked up here.
        String center = AppUtils.getMessageCenterItem(app()).userId;
        notifierOfThisApp();
        long now = System.currentTimeMillis();
        push("e", "esm", "gt", "3", "d", "50", "ts", String.valueOf(now));
        push("e", "esm", "gt", "5", "d", "3", "ts", String.valueOf(now + 1));
        // Push kind "esm" with gt 3 stores the points-added text for the amount in "d", here 50.
        assertTrue(waitUntil(() -> stored(center, "s://" + app().getString(R.string.sys_msg_new_points_added, "50"))));
        String warning = app().getString(R.string.profile_removed_name) + app().getString(R.string.sys_msg_abuse_warning);
        // Checked once without waitUntil, so the gt 5 row must already be stored when the points
        // row is found.
        assertTrue(stored(center, "s://" + warning));
        // Crystals for a watched video, points for a report that helped.
        push("e", "aha", "k", "ac", "c1", "5", "c2", "105", "ts", String.valueOf(now + 2));
        push("e", "aha", "k", "rab", "d", "10", "pts", "210", "ts", String.valueOf(now + 3));
        // (the crystal count it names is the one last reported, which the chat's poll also sets)
        String crystals = app().getString(R.string.watch_video_got_free_crystal, "5", "#");
        // The format's second argument is "#", so the prefix before '#' holds only the text up to
        // where the crystal count goes.
        assertTrue(waitUntil(() -> stored(center, "s://" + crystals.substring(0, crystals.indexOf('#')))));
        assertTrue(waitUntil(() -> stored(center, "s://" + app().getString(R.string.points_reward_by_report, "10"))));
        assertTrue(waitUntil(PushKindsTest::notified));
    }

    @Test
    public void giftsAreStoredOrBroadcast() throws Exception {
        signIn();
        List<Intent> got = listen("aha.gift.receive");
        notifierOfThisApp();
        long now = System.currentTimeMillis();
        push("e", "aha", "k", "g", "f", "20000088", "n", "Gus", "d", "7", "num", "3", "c1", "2", "c2", "100",
                "ts", String.valueOf(now), "gt", "0");
        assertTrue(waitUntil(() -> stored("20000088", "g://")));
        assertTrue(waitUntil(PushKindsTest::notified));
        // A gift in a live call ("gt" 1) goes to the call screen.
        push("e", "aha", "k", "g", "f", "20000088", "n", "Gus", "d", "7", "num", "3", "c1", "1", "c2", "99",
                "ts", String.valueOf(now + 1), "gt", "1");
        // The receiver registered by listen must get at least one intent for the call-screen gift.
        assertTrue(waitUntil(() -> !got.isEmpty()));
    }

    @Test
    public void aPushNamingOtherUsersShowsAsARowInItsSendersChat() throws Exception {
        // signIn returns the main screen, which later opens the chat.
        live.aha.ui.MainActivity main = signIn();
        endPolls();
        // Kind "tg" names other users in "k"; the row lands in the chat of the sender in "f".
        push("e", "tg", "f", "20000077", "n", "Tia", "k", "fan;20000078", "ts", String.valueOf(System.currentTimeMillis()));
        assertTrue(waitUntil(() -> stored("20000077", "Q://")));
        app.util.ProfileNavigator.openChat(main, new app.effect.UserProfile("20000077", "", 1));
        // next takes the ChatActivity that openChat started; the chat must show exactly one row.
        androidx.recyclerview.widget.RecyclerView list = next(main, com.velbetro.sayhi.ChatActivity.class).findViewById(android.R.id.list);
        assertTrue(waitUntil(() -> list.getChildCount() == 1));
    }

    @Test
    public void matchEventsSaveThePeerAndTellTheScreens() throws Exception {
        signIn();
        List<Intent> up = listen("bdy.up");
        List<Intent> exit = listen("aha.rmex");
        // The peer is sent as JSON; "h" is the id and "n" the name that the checks below expect.
        String peer = "{\"h\":\"20000099\",\"n\":\"Mia\",\"g\":1,\"zc\":5,\"z\":1}";
        push("e", "aha", "k", "matched", "d", "room-1", "u", peer);
        assertTrue(waitUntil(() -> up.size() == 1));
        // The "bdy.up" broadcast carries the peer id in dt2 and true in dt6, and the peer is saved
        // as a user named Mia.
        assertEquals("20000099", up.get(0).getStringExtra("live.aha.dt2"));
        assertTrue(up.get(0).getBooleanExtra("live.aha.dt6", false));
        assertEquals("Mia", ChatDataHelper.loadUser(app().getContentResolver(), "20000099").getDisplayName());
        // Accepting the same room sends a second "bdy.up".
        push("e", "aha", "k", "accept", "d", "room-1", "u", peer);
        assertTrue(waitUntil(() -> up.size() == 2));
        push("e", "aha", "k", "exit", "d", "room-1");
        // Exiting the room sends "aha.rmex" with the room id in dt.
        assertTrue(waitUntil(() -> exit.size() == 1));
        assertEquals("room-1", exit.get(0).getStringExtra("live.aha.dt"));
    }

    private static List<Intent> listen(String action) {
        // The returned list is the one the receiver appends to, so tests watch its size grow.
        List<Intent> got = new ArrayList<>();
        LocalBroadcastManager.getInstance(app()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                got.add(intent);
            }
        }, new IntentFilter(action));
        return got;
    }
}
