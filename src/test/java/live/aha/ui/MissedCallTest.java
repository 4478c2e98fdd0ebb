/*
 * Rings the app with an incoming friend call from a second account and leaves it unanswered. Fake
 * time on the main looper is then advanced past the ring. The test checks that the ringing screen
 * finishes and that at least one new notification has been posted.
 */
package live.aha.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import app.chat.action.KeyedSessionRequest;
import app.network.call.FriendCallRequest;

import com.melrabex.chatroulette.request.Poll;

import java.util.ArrayList;
import java.util.List;

import live.aha.AppTestBase;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

/** An incoming friend call nobody answers: a missed-call notice. */
@RunWith(RobolectricTestRunner.class)
public class MissedCallTest extends AppTestBase {

    /**
     * Runs after each test so that no later test starts with a ringing screen still open.
     */
    @org.junit.After
    public void closeRingingScreen() {
        Ringing.closeRingingScreen();
    }

    @Test
    public void unansweredCallPostsAMissedCallNotice() throws Exception {
        SoloReceivingActivity ringing = Ringing.ring("fb-ned", "Ned");
        NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        // The count is taken before the wait, so only a rise is asserted and notices posted by
        // earlier steps don't matter.
        int before = shadowOf(nm).getAllNotifications().size();
        // idleFor runs every main-looper task due within 31 seconds of fake time, so any timeout
        // shorter than that fires here without real waiting.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(31));
        assertTrue(ringing.isFinishing());
        assertTrue(shadowOf(nm).getAllNotifications().size() > before);
    }
}
