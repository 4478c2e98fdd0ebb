/*
 * The incoming-call screen is put up for a call from Max through the Ringing helper; the test
 * declines it, then polls as Max until the stub server reports a frienddecline event. The @After
 * hook closes any ringing screen so it cannot carry over into the next test.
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

/** An incoming friend call declined: the caller hears it. */
@RunWith(RobolectricTestRunner.class)
public class DeclinedCallTest extends AppTestBase {

    @org.junit.After
    public void closeRingingScreen() {
        Ringing.closeRingingScreen();
    }

    @Test
    public void declinedCallTellsTheCaller() throws Exception {
        SoloReceivingActivity ringing = Ringing.ring("fb-max", "Max");
        ringing.findViewById(R.id.bt_decline).performClick();
        // Declining finishes the ringing screen at once.
        assertTrue(ringing.isFinishing());
        List<String> heard = new ArrayList<>();
        // Each pass signs in as Max and adds every polled kind; checked exceptions are rethrown as
        // AssertionError, since the lambda cannot throw them.
        assertTrue(waitUntil(() -> {
            try {
                asOther("fb-max", "Max", login -> heard.addAll(Poll.kinds(login)));
            } catch (Exception e) {
                throw new AssertionError(e);
            }
            return heard.contains("frienddecline");
        }));
    }
}
