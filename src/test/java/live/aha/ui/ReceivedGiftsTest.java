package live.aha.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import app.chat.action.SessionGuardRequest;

import com.velbetro.sayhi.profile.MyProfileActivity;
import com.velbetro.sayhi.profile.ProfileOthersNewActivity;
import com.velbetro.sayhi.profile.ReceivedGiftsActivity;

import live.aha.AppTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.server.Seed;

/** Received gifts from my profile: the grid, a tapped gift names its sender and leads to their profile. */
@RunWith(RobolectricTestRunner.class)
public class ReceivedGiftsTest extends AppTestBase {

    @Test
    public void giftFromAnotherShowsWithItsSender() throws Exception {
        signIn();
        String mine = me();
        asOther("fb-gift-dora", "Dorothea", login -> {
            // Credits 20 points to the sender, identified by the "h" value of its login answer,
            // before it sends the gift.
            Seed.credit(server, login.getString("h"), 20, 0);
            // A result of 0 means the gift request named by "g-st_2" was accepted for my id.
            assertEquals(0, new SessionGuardRequest(app(), mine, "g-st_2", 0, System.currentTimeMillis()).getJSONResult());
        });
        // Signing in again makes me the current user after acting as the other account.
        MainActivity main = signIn();
        // The gift's notification names the sender as the app's other screens do (masked).
        String named = main.getString(R.string.you_receive_gift, "Doroth**");
        android.app.NotificationManager notes = main.getSystemService(android.app.NotificationManager.class);
        assertTrue(arrives(() -> org.robolectric.Shadows.shadowOf(notes).getAllNotifications().stream()
                .anyMatch(n -> named.equals(String.valueOf(n.extras.getCharSequence(android.app.Notification.EXTRA_TEXT))))));
        main.findViewById(R.id.head_line).performClick();
        MyProfileActivity profile = next(main, MyProfileActivity.class);
        profile.findViewById(R.id.bt_gifts).performClick();
        ReceivedGiftsActivity gifts = next(profile, ReceivedGiftsActivity.class);
        RecyclerView grid = gifts.findViewById(R.id.list);
        // On failure the message shows the shown-cell count, the adapter's item count and the
        // latest toast.
        assertTrue(grid.getChildCount() + "/" + grid.getAdapter().getItemCount() + " " + ShadowToast.getTextOfLatestToast(),
                waitUntil(() -> grid.getChildCount() == 1));

        grid.getChildAt(0).performClick();
        // On failure the message shows the latest dialog and the text of its window, if it has
        // one.
        assertTrue(String.valueOf(ShadowDialog.getLatestDialog()) + (ShadowDialog.getLatestDialog() == null ? "" : text(ShadowDialog.getLatestDialog().getWindow().getDecorView())),
                waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), named)));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Waits until the positive button has started an activity before next() takes it.
        assertTrue(waitUntil(() -> org.robolectric.Shadows.shadowOf(gifts).peekNextStartedActivity() != null));
        ProfileOthersNewActivity sender = next(gifts, ProfileOthersNewActivity.class);
        // Only "Do" is matched, which holds whether the sender's name is shown masked or in full.
        assertTrue(waitUntil(() -> shows(sender.getWindow().getDecorView(), "Do")));
    }
}
