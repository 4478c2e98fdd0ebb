/*
 * Blocks another account from their profile, then unblocks it from the block list. The other
 * account is made first through asOther, its profile opens from the signed-in main screen, and the
 * block menu item is confirmed in its dialog. A fresh block list then shows the name, a long press
 * reveals the remove button, and a second fresh list confirms the removal lasted.
 */
package live.aha.ui;

import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import androidx.recyclerview.widget.RecyclerView;

import app.effect.UserProfile;
import app.util.ProfileNavigator;

import com.velbetro.sayhi.profile.ProfileOthersNewActivity;

import live.aha.AppTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Block list: block from a profile, then long-press and remove unblocks. */
@RunWith(RobolectricTestRunner.class)
public class UnblockTest extends AppTestBase {

    @Test
    public void blockThenUnblockFromBlockList() throws Exception {
        String gina = asOther("fb-gina", "Gina", null);
        MainActivity main = signIn();
        ProfileNavigator.openProfile(main, new UserProfile(gina, "Gina", 1));
        ProfileOthersNewActivity profile = next(main, ProfileOthersNewActivity.class);
        // Waiting until the name shows means the profile has loaded before its menu is used.
        assertTrue(waitUntil(() -> shows(profile.getWindow().getDecorView(), "Gi")));
        org.robolectric.Shadows.shadowOf(profile).clickMenuItem(R.id.menu_chat_block);
        Dialog confirm = ShadowDialog.getLatestDialog();
        // The confirm button is found by the OK string's text among the dialog's views.
        find(confirm.getWindow().getDecorView(), profile.getString(R.string.ok)).performClick();
        // Once the server has taken the block, the profile says so and closes.
        assertTrue(waitUntil(profile::isFinishing));

        BlockListActivity blocked = Robolectric.buildActivity(BlockListActivity.class).setup().get();
        RecyclerView list = blocked.findViewById(R.id.list);
        assertTrue(text(blocked.getWindow().getDecorView()), waitUntil(() -> shows(list, "Gi")));

        // The first row is used, as the blocked account is the only entry expected in the list.
        list.getChildAt(0).performLongClick();
        waitUntil(() -> list.getChildAt(0).findViewById(R.id.bt_remove).isShown());
        list.getChildAt(0).findViewById(R.id.bt_remove).performClick();
        assertTrue(waitUntil(() -> !shows(list, "Gi")));

        BlockListActivity again = Robolectric.buildActivity(BlockListActivity.class).setup().get();
        RecyclerView list2 = again.findViewById(R.id.list);
        // The condition never holds, so the call only passes time and its result is ignored,
        // giving the new list the chance to load before the absence check; without it the check
        // could pass on a list that has not loaded yet.
        waitUntil(() -> false);
        assertTrue(text(list2), !shows(list2, "Gi"));
    }
}
