package live.aha.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.chat.action.OptionsRequest;

import com.velbetro.sayhi.ChatDataHelper;

import live.aha.AppTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Friends sync: a friend added on my other phone is in my friend list after the next start. */
@RunWith(RobolectricTestRunner.class)
public class FriendSyncTest extends AppTestBase {

    @Test
    public void friendAddedElsewhereArrivesBySync() throws Exception {
        String kim = asOther("fb-kimberly", "Kimberly", null);
        MainActivity first = signIn();
        assertFalse(ChatDataHelper.hasRecord(first, kim));
        // My other phone adds Kimberly: the server's list moves on.
        assertEquals(0, new OptionsRequest(app(), kim, null, false, false).getJSONResult());
        MainActivity main = signIn();
        assertTrue(waitUntil(() -> ChatDataHelper.hasRecord(main, kim)));
    }
}
