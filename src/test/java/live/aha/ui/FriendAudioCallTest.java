/*
 * An audio call started from a friend's profile must open the calling screen as a non-video call
 * and reach the friend as a friendcall event. The friend's account is created through asOther, the
 * main screen comes from Ringing.callable, and the profile is opened with ProfileNavigator;
 * Ringing.hangUp then ends the call for both sides.
 */
package live.aha.ui;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import app.effect.UserProfile;
import app.util.ProfileNavigator;

import com.velbetro.sayhi.profile.ProfileOthersNewActivity;

import java.util.ArrayList;
import java.util.List;

import live.aha.AppTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A friend audio call from the friend's profile rings the friend; hang-up ends it for both. */
@RunWith(RobolectricTestRunner.class)
public class FriendAudioCallTest extends AppTestBase {

    @Test
    public void audioCallFromAProfileRingsTheFriendAndHangUpEndsIt() throws Exception {
        String uma = asOther("fb-uma", "Uma", null);
        MainActivity main = Ringing.callable("fb-uma", "Uma");
        ProfileNavigator.openProfile(main, new UserProfile(uma, "Uma", 1));
        ProfileOthersNewActivity profile = next(main, ProfileOthersNewActivity.class);
        profile.findViewById(R.id.bt_voice).performClick();
        Intent[] call = {null};
        // Started intents are taken off the queue until one is the calling screen; any other
        // intent started before it is dropped.
        assertTrue(waitUntil(() -> (call[0] = shadowOf(profile).getNextStartedActivity()) != null
                && SoloCallingActivityApp.class.getName().equals(call[0].getComponent().getClassName())));
        // The default is true, so a call without the extra would fail; an audio call must carry
        // false.
        assertFalse(call[0].getBooleanExtra("org.appspot.apprtc.VIDEO_CALL", true));
        List<String> heard = new ArrayList<>();
        // heard gathers events across polls until a friendcall shows up.
        assertTrue(waitUntil(() -> Ringing.polled("fb-uma", "Uma", heard).contains("friendcall")));
        Ringing.hangUp(call[0], "fb-uma", "Uma");
    }
}
