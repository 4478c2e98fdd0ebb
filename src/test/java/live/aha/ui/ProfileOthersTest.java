/*
 * Opens another account's profile through ProfileNavigator, after that account has signed in once
 * so it exists with an id. The profile must show the name before any test acts. Then the chat
 * button and the report menu are exercised.
 */
package live.aha.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;

import app.effect.UserProfile;
import app.util.ProfileNavigator;

import com.velbetro.sayhi.ChatActivity;
import com.velbetro.sayhi.profile.ProfileOthersNewActivity;

import live.aha.AppTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Another user's profile: add, then chat; report. */
@RunWith(RobolectricTestRunner.class)
public class ProfileOthersTest extends AppTestBase {

    private static ProfileOthersNewActivity openProfile(String account, String name) throws Exception {
        // A null action only signs the account in, to get its id.
        String id = asOther(account, name, null);
        MainActivity main = signIn();
        ProfileNavigator.openProfile(main, new UserProfile(id, name, 1));
        ProfileOthersNewActivity profile = next(main, ProfileOthersNewActivity.class);
        // Only the first two letters are matched, so the check holds whether the rest of the name
        // is shown in full or not.
        assertTrue(waitUntil(() -> shows(profile.getWindow().getDecorView(), name.substring(0, 2))));
        return profile;
    }

    @Test
    public void addThenChat() throws Exception {
        ProfileOthersNewActivity profile = openProfile("fb-hallie", "Hallie");
        Button chat = profile.findViewById(R.id.bt_start_chat);
        // The first tap must turn the button's label into start_new. Only the second tap must
        // start ChatActivity.
        chat.performClick();
        String started = profile.getString(R.string.start_new);
        assertTrue(waitUntil(() -> started.contentEquals(chat.getText())));
        chat.performClick();
        Intent open = shadowOf(profile).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), open.getComponent().getClassName());

    }

    @Test
    public void reportClosesTheProfile() throws Exception {
        ProfileOthersNewActivity profile = openProfile("fb-ivette", "Ivette");
        shadowOf(profile).clickMenuItem(R.id.menu_chat_report);
        Dialog report = ShadowDialog.getLatestDialog();
        report.findViewById(android.R.id.button1).performClick();
        // An empty reason is refused with the not-empty toast. The same dialog is then reused.
        assertEquals(profile.getString(R.string.group_error_should_not_be_empty), ShadowToast.getTextOfLatestToast());
        ((EditText) report.findViewById(R.id.et)).setText("rude words");
        report.findViewById(android.R.id.button1).performClick();
        String sent = profile.getString(R.string.abuse_submitted);
        // Both conditions must hold in the same poll: the submitted toast shown and the profile
        // finishing.
        assertTrue(waitUntil(() -> sent.equals(ShadowToast.getTextOfLatestToast()) && profile.isFinishing()));
    }
}
