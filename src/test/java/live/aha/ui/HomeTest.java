/*
 * Robolectric tests of the main screen after sign-in: the header filled from the login, the match
 * pager, the gender picker, the filter panel and the chest's rewarded ad. Each test signs in and
 * then waits on asynchronous results, checking values saved in UserPrefs or a toast as the
 * outcome. firstList digs the first list of filter items out of the panel's nested pager views.
 */
package live.aha.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import app.chat.UserPrefs;


import live.aha.AppTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The main screen after sign-in: header and match pager, gender picker, filter panel, chest. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest extends AppTestBase {

    @Test
    public void headerShowsServerCountsAndMatchPager() throws Exception {
        MainActivity main = signIn();
        TextView name = main.findViewById(R.id.tv_name);
        TextView points = main.findViewById(R.id.tv_points);
        TextView likes = main.findViewById(R.id.tv_likes);
        // The header is filled once the main screen's login answers: likes and points from the server.
        assertTrue(text(main.getWindow().getDecorView()), waitUntil(() -> "0".equals(likes.getText().toString())));
        // The name shown must match the nickname SessionManager kept from the login.
        assertEquals(com.velbetro.sayhi.SessionManager.lastNickname, name.getText().toString());
        // Points: the total the server sent with the login ("pts"); other tests of this class may have added some.
        assertEquals(String.valueOf(com.velbetro.sayhi.ChatDataHelper.badgeCount), points.getText().toString());
        ViewPager2 pager = main.findViewById(R.id.vp);
        assertNotNull(pager.getAdapter());
        // The match pager needs more than one page.
        assertTrue(pager.getAdapter().getItemCount() > 1);
    }

    @Test
    public void genderPickerSavesTheChoice() throws Exception {
        MainActivity main = signIn();
        main.findViewById(R.id.bt_gender).performClick();
        String either = main.getString(R.string.gender_either);
        // The picker may open asynchronously, so its "either" option is awaited.
        assertTrue(waitUntil(() -> ShadowDialog.getLatestDialog() != null
                && shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), either)));
        Dialog picker = ShadowDialog.getLatestDialog();
        // The row takes the tap (its radio button passes it on).
        ((View) find(picker.getWindow().getDecorView(), either).getParent()).performClick();
        // Choosing "either" saves state 2 and closes the picker.
        assertTrue(waitUntil(() -> UserPrefs.getState() == 2 && !picker.isShowing()));
    }

    @Test
    public void filterPanelAppliesAndSavesAnEffect() throws Exception {
        MainActivity main = signIn();
        // The saved effect is cleared first, so a non-empty map afterwards can only come from the
        // tap below.
        UserPrefs.saveEffect(main, null);
        main.findViewById(R.id.bt_filter).performClick();
        View panel = main.findViewById(R.id.filter_layout);
        assertNotNull(panel);
        ViewPager2 pages = panel.findViewById(R.id.filter_viewpager);
        assertTrue(waitUntil(() -> {
            RecyclerView first = firstList(pages);
            return first != null && first.getChildCount() > 1;
        }));
        // Taps the second cell of the first filter list.
        firstList(pages).getChildAt(1).performClick();
        assertTrue(waitUntil(() -> UserPrefs.getEffectMap(main).length() > 0));
    }

    /**
     * Depth-first over the panel: returns the first list that has children whose first child is
     * not itself a list, so an outer list of lists is searched into rather than returned; null
     * when nothing matches.
     */
    private static RecyclerView firstList(ViewGroup root) {
        for (int i = 0; i < root.getChildCount(); i++) {
            View child = root.getChildAt(i);
            if (child instanceof RecyclerView && ((RecyclerView) child).getChildCount() > 0
                    && !(((RecyclerView) child).getChildAt(0) instanceof RecyclerView)) {
                return (RecyclerView) child;
            }
            if (child instanceof ViewGroup) {
                RecyclerView hit = firstList((ViewGroup) child);
                if (hit != null) {
                    return hit;
                }
            }
        }
        return null;
    }

    @Test
    public void chestShowsARewardedAdAndTheServerCreditsPoints() throws Exception {
        MainActivity main = signIn();
        View chest = main.findViewById(R.id.iv_chest);
        // Either the rewardedAd or the pangleRewardedAd of the loader must be loaded before the
        // chest is tapped.
        assertTrue(waitUntil(() -> main.rewardAdLoader != null && main.rewardAdLoader.rewardedAd != null
                || main.rewardAdLoader != null && main.rewardAdLoader.pangleRewardedAd != null));
        chest.performClick();
        // The toast must report 5 new points, credited after the ad.
        String credited = main.getString(R.string.sys_msg_new_points_added, "5");
        assertTrue(String.valueOf(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()),
                waitUntil(() -> credited.equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast())));
    }
}
