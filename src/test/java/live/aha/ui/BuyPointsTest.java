/*
 * Reaches the points shop from the main screen through my profile's points button and checks the
 * two pages of its pager. On the packs page, seven items must be listed, and clicking one must
 * leave the balance unchanged and start nothing. On the offer wall, an offer row opens a view
 * intent naming the offered package. The daily-bonus row shows a VIP-only dialog for this account,
 * and that dialog's subscribe text opens the VIP dialog. The page and row helpers find a page's
 * list once its fragment has a view, and the row that shows a given text.
 */
package live.aha.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import app.vip.VipDialogFragment;

import com.velbetro.sayhi.ChatDataHelper;
import com.velbetro.sayhi.points.BuyPointsActivity;
import com.velbetro.sayhi.profile.MyProfileActivity;

import live.aha.AppTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Buy points from my profile: the packs (no Play Store here, so a pack is never paid) and the
 * offer wall with its daily-bonus row, which is VIP only.
 */
@RunWith(RobolectricTestRunner.class)
public class BuyPointsTest extends AppTestBase {

    /**
     * Signs in first, so each test gets the main screen through the base class's full sign-in.
     */
    static BuyPointsActivity openBuyPoints() throws Exception {
        MainActivity main = signIn();
        main.findViewById(R.id.head_line).performClick();
        MyProfileActivity profile = next(main, MyProfileActivity.class);
        profile.findViewById(R.id.bt_points).performClick();
        return next(profile, BuyPointsActivity.class);
    }

    /**
     * Runs the main looper until some fragment of the given type has a view. With id 0 that view
     * itself is taken as the list; otherwise the list is looked up inside it by id. waitUntil's
     * result is ignored, so null comes back if no such fragment appears in time.
     */
    static RecyclerView page(BuyPointsActivity shop, Class<? extends Fragment> type, int id) throws InterruptedException {
        // A one-element array lets the lambda hand the list out.
        RecyclerView[] list = new RecyclerView[1];
        waitUntil(() -> {
            for (Fragment f : shop.getSupportFragmentManager().getFragments()) {
                if (type.isInstance(f) && f.getView() != null) {
                    // The loop does not stop at a match, so a later fragment of the same type
                    // overwrites an earlier one.
                    list[0] = id == 0 ? (RecyclerView) f.getView() : f.getView().findViewById(id);
                }
            }
            return list[0] != null;
        });
        return list[0];
    }

    /** The list row showing the text. */
    static android.view.View row(RecyclerView list, String text) {
        // Only rows currently attached to the list are searched, so a row scrolled out of view is
        // not found.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (shows(list.getChildAt(i), text)) {
                return list.getChildAt(i);
            }
        }
        // The failure names the missing text and all visible text of the list.
        throw new AssertionError(text + " not in " + text(list));
    }

    @Test
    public void packsAreListedAndAnUnpaidPackAddsNothing() throws Exception {
        BuyPointsActivity shop = openBuyPoints();
        RecyclerView packs = page(shop, BuyPointsActivity.PointsFragment.class, 0);
        // Besides the seven items, more than two attached rows are required, so that child 2
        // exists for the click below.
        assertTrue(waitUntil(() -> packs.getAdapter().getItemCount() == 7 && packs.getChildCount() > 2));
        // The header text is built from badgeCount as it stands now, so it must match the balance
        // the list shows.
        String have = shop.getString(R.string.you_have_points_now, String.valueOf(ChatDataHelper.badgeCount));
        assertTrue(shows(packs, have));
        assertTrue(shows(packs, shop.getString(R.string.aha_points_500)));
        int before = ChatDataHelper.badgeCount;
        // Clicks the third attached row; with no store to pay, nothing should be bought.
        packs.getChildAt(2).performClick();
        // A condition that never holds makes waitUntil use its whole budget, 100 rounds of 150 ms
        // of looper time plus 100 ms of sleep, so a late purchase result would have landed before
        // the balance is compared.
        waitUntil(() -> false);
        assertEquals(before, ChatDataHelper.badgeCount);
        // The click must not open another screen either.
        assertNull(shadowOf(shop).getNextStartedActivity());
    }

    @Test
    public void offerWallListsOffersAndTheBonusRowIsVipOnly() throws Exception {
        BuyPointsActivity shop = openBuyPoints();
        ((ViewPager2) shop.findViewById(R.id.viewpager)).setCurrentItem(1, false);
        // The offer wall's list sits inside its fragment's view under R.id.list, unlike the packs
        // page.
        RecyclerView offers = page(shop, BuyPointsActivity.OfferWallFragment.class, R.id.list);
        assertTrue(text(offers), waitUntil(() -> offers.getAdapter().getItemCount() == 4 && shows(offers, "Install Runner")));

        row(offers, "Install Runner").performClick();
        // The offer row starts a view intent whose data string contains the offered package name.
        Intent store = shadowOf(shop).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertTrue(store.getDataString(), store.getDataString().contains("com.example.runner"));

        // Not VIP: the daily-bonus row offers the subscription instead.
        row(offers, shop.getString(R.string.daily_bonus)).performClick();
        // Every dialog shown so far is scanned; only one still showing with the vip_only text
        // counts, and the last such one wins.
        Dialog vipOnly = null;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && shows(d.getWindow().getDecorView(), shop.getString(R.string.vip_only))) {
                vipOnly = d;
            }
        }
        assertTrue(vipOnly != null);
        // find returns the text view itself, so the click goes to the subscribe-price text inside
        // the dialog.
        find(vipOnly.getWindow().getDecorView(), shop.getString(R.string.prompt_subscribe_vip_price)).performClick();
        // The subscribe click must add a VipDialogFragment under the tag VipDlg; the looper is run
        // until it is there.
        assertTrue(waitUntil(() -> shop.getSupportFragmentManager().findFragmentByTag("VipDlg") instanceof VipDialogFragment));
    }
}
