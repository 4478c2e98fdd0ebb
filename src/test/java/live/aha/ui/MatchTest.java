package live.aha.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.viewpager2.widget.ViewPager2;

import app.chat.action.CallRequest;

import live.aha.AppTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Random match: swiping the match pager pairs me with an account that is waiting. */
@RunWith(RobolectricTestRunner.class)
public class MatchTest extends AppTestBase {

    @Test
    public void randomMatchPairsTwoAccounts() throws Exception {
        MainActivity main = signIn();
        int[] waiting = {-1};
        String hank = asOther("fb-hank", "Hank", login ->
                CallRequest.requestCall(main, 0, "", false, false, true, (code, r) -> waiting[0] = code));
        assertEquals(0, waiting[0]);

        // Matching starts once the chat session is up again (its poll paused while Hank stood in).
        assertTrue(waitUntil(() -> com.velbetro.sayhi.FriendManager.hasUnreadItems(main)));
        ((ViewPager2) main.findViewById(R.id.vp)).setCurrentItem(1, false);
        // The first time, a hint asks to confirm matching.
        waitUntil(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() != null);
        android.app.Dialog hint = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertNotNull(String.valueOf(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()), hint);
        hint.findViewById(android.R.id.button1).performClick();
        Intent[] started = {null};
        assertTrue(waitUntil(() -> (started[0] = shadowOf(main).getNextStartedActivity()) != null
                && started[0].getComponent() != null
                && MatchFlipActivityApp.class.getName().equals(started[0].getComponent().getClassName())));
        assertEquals(hank, started[0].getStringExtra("live.aha.dt"));
    }
}
