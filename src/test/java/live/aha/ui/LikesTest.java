/*
 * Drives the likes screen reached from my own profile. likeMe has another account like me on the
 * server, and openLikes walks from the main screen through my profile to the likes screen. tab
 * then returns the received list (position 0) or the sent list (position 1) once that fragment has
 * a view. Each test checks its change on the open screen, then again after reopening. Reopening
 * shows fresh lists only because openLikes first clears the cached friend manager.
 */
package live.aha.ui;

import static org.junit.Assert.assertTrue;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import app.chat.action.ZanUserRequest;

import com.velbetro.sayhi.profile.MyProfileActivity;
import com.velbetro.sayhi.profile.ProfileOthersNewActivity;

import live.aha.AppTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Likes from my profile: the received and sent tabs, like back from a profile, decline. */
@RunWith(RobolectricTestRunner.class)
public class LikesTest extends AppTestBase {

    private static LikesActivity openLikes() throws Exception {
        // The app loads the like lists once per process; each opening here stands for a fresh start.
        com.velbetro.sayhi.FriendManager.instance = null;
        MainActivity main = signIn();
        main.findViewById(R.id.head_line).performClick();
        MyProfileActivity profile = next(main, MyProfileActivity.class);
        profile.findViewById(R.id.bt_likes).performClick();
        return next(profile, LikesActivity.class);
    }

    private static void likeMe(String account, String name, String me) throws Exception {
        asOther(account, name, login -> {
            // A nonzero JSON result from the like request fails the test at once, so no later wait
            // runs against a like that was not stored.
            if (new ZanUserRequest(app(), false, me).getJSONResult(8000) != 0) {
                throw new AssertionError("like failed");
            }
        });
    }

    private static RecyclerView tab(LikesActivity likes, int position) throws InterruptedException {
        RecyclerView[] list = new RecyclerView[1];
        waitUntil(() -> {
            for (Fragment f : likes.getSupportFragmentManager().getFragments()) {
                // Fragments are matched by their pager position, not by their order in the
                // fragment manager; if several report the same position, the last one found wins.
                if (f instanceof LikesActivity.LikesFragment && ((LikesActivity.LikesFragment) f).getPosition() == position) {
                    list[0] = (RecyclerView) f.getView();
                }
            }
            return list[0] != null;
        });
        return list[0];
    }

    @Test
    public void likeBackFromTheReceivedTab() throws Exception {
        signIn();
        likeMe("fb-lianne", "Lianne", me());
        LikesActivity likes = openLikes();
        RecyclerView received = tab(likes, 0);
        assertTrue(waitUntil(() -> shows(received, "Li")));
        received.getChildAt(0).performClick();
        ProfileOthersNewActivity profile = next(likes, ProfileOthersNewActivity.class);
        assertTrue(waitUntil(() -> shows(profile.getWindow().getDecorView(), "Li")));
        profile.findViewById(R.id.bt_like).performClick();
        // The condition never holds, so this lets pending work, such as the like request, run for
        // as long as waitUntil waits before the screen is reopened.
        waitUntil(() -> false);

        LikesActivity again = openLikes();
        ((ViewPager2) again.findViewById(R.id.viewpager)).setCurrentItem(1, false);
        RecyclerView sent = tab(again, 1);
        assertTrue(text(again.getWindow().getDecorView()), waitUntil(() -> shows(sent, "Li")));
    }

    @Test
    public void declineAReceivedLike() throws Exception {
        signIn();
        likeMe("fb-nedra", "Nedra", me());
        LikesActivity likes = openLikes();
        RecyclerView received = tab(likes, 0);
        assertTrue(waitUntil(() -> shows(received, "Ne")));
        // The remove button shows only after a long click on the row, so the test waits for it to
        // be shown before clicking it.
        received.getChildAt(0).performLongClick();
        waitUntil(() -> received.getChildAt(0).findViewById(R.id.bt_remove).isShown());
        received.getChildAt(0).findViewById(R.id.bt_remove).performClick();
        assertTrue(waitUntil(() -> !shows(received, "Ne")));

        LikesActivity again = openLikes();
        RecyclerView list = tab(again, 0);
        waitUntil(() -> false);
        assertTrue(text(list), !shows(list, "Ne"));
    }
}
