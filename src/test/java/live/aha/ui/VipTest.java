/*
 * Opens the VIP dialog from the buy-points list and walks its benefits. BuyPointsTest's helpers
 * open the shop, give the first points page's list and find a row by text; the subscribe row opens
 * VipDialogFragment under the tag VipDlg. The test then checks the four benefit rows, the detail
 * pager reached by tapping one, and the back button returning to the short view.
 */
package live.aha.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import app.vip.VipDialogFragment;

import com.velbetro.sayhi.points.BuyPointsActivity;

import live.aha.AppTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The VIP dialog from the buy-points list: benefits, their detail pages; no price without the Play Store. */
@RunWith(RobolectricTestRunner.class)
public class VipTest extends AppTestBase {

    @Test
    public void benefitsAndDetailPages() throws Exception {
        BuyPointsActivity shop = BuyPointsTest.openBuyPoints();
        RecyclerView packs = BuyPointsTest.page(shop, BuyPointsActivity.PointsFragment.class, 0);
        // Seven adapter items and more than two laid-out children mean the row to click is on
        // screen.
        assertTrue(waitUntil(() -> packs.getAdapter().getItemCount() == 7 && packs.getChildCount() > 2));
        BuyPointsTest.row(packs, shop.getString(R.string.prompt_subscribe_vip_price)).performClick();
        assertTrue(waitUntil(() -> shop.getSupportFragmentManager().findFragmentByTag("VipDlg") instanceof VipDialogFragment));
        View dialog = ((VipDialogFragment) shop.getSupportFragmentManager().findFragmentByTag("VipDlg")).requireView();

        RecyclerView benefits = dialog.findViewById(R.id.vip_list);
        // Exactly four benefit rows are expected before their text is checked.
        assertTrue(waitUntil(() -> benefits.getChildCount() == 4));
        assertTrue(shows(benefits, shop.getString(R.string.sub_camera_title)));
        // Unpaid: no price comes from billing, so the price row stays hidden and the spinner shows.
        assertEquals(View.VISIBLE, dialog.findViewById(android.R.id.progress).getVisibility());

        // Tapping the third benefit, index 2, must open the detail pager on the matching page
        // index 2.
        benefits.getChildAt(2).performClick();
        ViewPager2 pages = dialog.findViewById(R.id.vip_detail_pager);
        assertTrue(waitUntil(() -> dialog.findViewById(R.id.vip_detail).isShown() && pages.getCurrentItem() == 2));
        dialog.findViewById(R.id.btn_back).performClick();
        // After back, the short benefits view vip_simplify must be shown again.
        assertTrue(waitUntil(() -> dialog.findViewById(R.id.vip_simplify).isShown()));
    }
}
