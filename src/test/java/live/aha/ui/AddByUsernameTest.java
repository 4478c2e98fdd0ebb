/*
 * Gives another account a username on the server, then signs this user in, searches that username
 * and opens the profile found. Pressing the profile's chat button must change its label to the
 * start_new text, which marks the friend as added.
 */
package live.aha.ui;

import static org.junit.Assert.assertTrue;

import android.widget.Button;

import android.widget.SearchView;

import app.chat.action.ProfileUpdateRequest;

import com.velbetro.sayhi.profile.ProfileOthersNewActivity;

import java.util.ArrayList;
import java.util.Arrays;

import live.aha.AppTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Add a friend by username: search, open the profile, add. */
@RunWith(RobolectricTestRunner.class)
public class AddByUsernameTest extends AppTestBase {

    @Test
    public void addFriendFoundByUsername() throws Exception {
        // The other account logs in and sets its "sn" field to jackie7 under its own session;
        // asOther puts the app's session back afterwards, and signIn then replaces it anyway.
        asOther("fb-jack", "Jack", login -> ProfileUpdateRequest.updateProfile(app(),
                new ArrayList<>(Arrays.asList("sn")), new ArrayList<>(Arrays.asList("jackie7")), null));
        signIn();
        AddBuddyActivity add = Robolectric.buildActivity(AddBuddyActivity.class).setup().get();
        SearchView search = add.findViewById(R.id.search_view);
        // The true argument submits the query. A match finishes the search screen and starts the
        // profile, so isFinishing marks the hit, and the latest toast is shown if it never comes.
        search.setQuery("jackie7", true);
        assertTrue(String.valueOf(ShadowToast.getTextOfLatestToast()), waitUntil(add::isFinishing));
        ProfileOthersNewActivity profile = next(add, ProfileOthersNewActivity.class);
        Button button = profile.findViewById(R.id.bt_start_chat);
        // Waits until the profile shows "Ja", a prefix of the other name Jack, so the click acts
        // on a loaded profile; on timeout the message lists the screen's text.
        assertTrue(text(profile.getWindow().getDecorView()), waitUntil(() -> shows(profile.getWindow().getDecorView(), "Ja")));
        button.performClick();
        String added = profile.getString(R.string.start_new);
        assertTrue(String.valueOf(ShadowToast.getTextOfLatestToast()),
                waitUntil(() -> added.contentEquals(button.getText())));
    }
}
