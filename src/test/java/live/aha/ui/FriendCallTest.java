/*
 * Friend-call tests: a video call from a chat's menu goes through a confirm dialog, opens the
 * calling screen and reaches the friend as a friendcall event, then Ringing.hangUp ends it. An
 * incoming call's ringing screen, when answered, opens the calling screen and finishes itself. The
 * @After hook closes the ringing screen after each test.
 */
package live.aha.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

import live.aha.AppTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Friend calls: a video call from a chat rings the friend, hang-up ends it; an incoming call rings and answering opens the call. */
@RunWith(RobolectricTestRunner.class)
public class FriendCallTest extends AppTestBase {

    @org.junit.After
    public void closeRingingScreen() {
        Ringing.closeRingingScreen();
    }

    @Test
    public void videoCallFromAChatRingsTheFriendAndHangUpEndsIt() throws Exception {
        String pam = asOther("fb-pam", "Pam", null);
        Ringing.callable("fb-pam", "Pam");
        com.velbetro.sayhi.ChatActivity chat = Robolectric.buildActivity(com.velbetro.sayhi.ChatActivity.class,
                new Intent().putExtra("live.aha.dt", pam)).setup().get();
        // The menu item only asks for confirmation; the call starts after OK.
        shadowOf(chat).clickMenuItem(R.id.action_video_chat);
        android.app.Dialog confirm = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // The OK button is found by its text anywhere in the dialog's views.
        AppTestBase.find(confirm.getWindow().getDecorView(), chat.getString(R.string.ok)).performClick();
        Intent[] call = {null};
        assertTrue(waitUntil(() -> (call[0] = shadowOf(chat).getNextStartedActivity()) != null
                && SoloCallingActivityApp.class.getName().equals(call[0].getComponent().getClassName())));
        // A single poll, with no wait: the event must already be on the server.
        List<String> heard = Ringing.polled("fb-pam", "Pam", new ArrayList<>());
        assertTrue(heard.toString(), heard.contains("friendcall"));
        Ringing.hangUp(call[0], "fb-pam", "Pam");
    }

    @Test
    public void incomingCallRingsAndAnswerOpensTheCall() throws Exception {
        SoloReceivingActivity ringing = Ringing.ring("fb-liz", "Liz");
        ringing.findViewById(R.id.bt_answer).performClick();
        // Answering starts the calling screen, and the ringing screen finishes.
        Intent call = shadowOf(ringing).getNextStartedActivity();
        assertEquals(SoloCallingActivityApp.class.getName(), call.getComponent().getClassName());
        assertTrue(ringing.isFinishing());
    }
}
