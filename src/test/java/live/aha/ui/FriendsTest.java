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
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Friends: block from a profile; the block list shows it. */
@RunWith(RobolectricTestRunner.class)
public class FriendsTest extends AppTestBase {

    @Test
    public void blockedFromProfileShowsInBlockList() throws Exception {
        String erin = asOther("fb-erin", "Erin", null);
        MainActivity main = signIn();
        ProfileNavigator.openProfile(main, new UserProfile(erin, "Erin", 1));
        ProfileOthersNewActivity profile = next(main, ProfileOthersNewActivity.class);
        assertTrue(waitUntil(() -> shows(profile.getWindow().getDecorView(), "Er")));
        org.robolectric.Shadows.shadowOf(profile).clickMenuItem(R.id.menu_chat_block);
        Dialog confirm = ShadowDialog.getLatestDialog();
        find(confirm.getWindow().getDecorView(), profile.getString(R.string.ok)).performClick();

        BlockListActivity blocked = org.robolectric.Robolectric.buildActivity(BlockListActivity.class).setup().get();
        RecyclerView list = blocked.findViewById(R.id.list);
        assertTrue(text(blocked.getWindow().getDecorView()), waitUntil(() -> shows(list, "Er")));
    }
}
