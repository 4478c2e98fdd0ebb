/*
 * Signs in, opens the add-friend screen from the main screen's floating button, and checks that
 * both invite buttons start a send intent. In each intent the text must begin with the app's
 * prompt string, a space and an https link.
 */
package live.aha.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import live.aha.AppTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Add friends from the main screen's button: an SMS invite and a share of the app, each with the invite link. */
@RunWith(RobolectricTestRunner.class)
public class InviteTest extends AppTestBase {

    @Test
    public void smsInviteAndShareCarryTheInvite() throws Exception {
        MainActivity main = signIn();
        main.findViewById(R.id.fab).performClick();
        AddBuddyZeroActivity add = next(main, AddBuddyZeroActivity.class);
        String text = add.getString(R.string.promption_text_aha);

        add.findViewById(R.id.bt_by_sms).performClick();
        // getNextStartedActivity removes the intent it returns from the queue, so the lookup after
        // the app button sees only the share intent and not the SMS one again.
        Intent sms = shadowOf(add).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sms.getAction());
        assertTrue(sms.getStringExtra(Intent.EXTRA_TEXT).startsWith(text + " https://"));

        add.findViewById(R.id.bt_by_app).performClick();
        Intent share = shadowOf(add).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith(text + " https://"));
    }
}
