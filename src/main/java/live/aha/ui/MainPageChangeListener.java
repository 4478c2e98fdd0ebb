/*
 * Page-change callback for MainActivity's ViewPager2. It shows or hides the chest as paging moves
 * between pages 0 and 1, and on page 0 it makes the bottom controller's margin follow the logo
 * animation view. The page-1 selection also creates the popup dialog if missing and runs the
 * match-click handling.
 */
package live.aha.ui;

import android.view.View;

import androidx.viewpager2.widget.ViewPager2;

import app.match.MatchPagerAdapter;
import common.customview.PopupResultDialogBuilder;

final class MainPageChangeListener extends ViewPager2.OnPageChangeCallback {
    /**
     * Pixel offset added to the scroll offset in the margin formula.
     */
    final int offset;
    final MainActivity activity;
    /**
     * Lowest bottom margin allowed. It is also added in the formula and used when the logo view is
     * missing.
     */
    final int minOffset;

    MainPageChangeListener(MainActivity activity, int offset, int minOffset) {
        this.activity = activity;
        this.offset = offset;
        this.minOffset = minOffset;
    }

    @Override
    public final void onPageScrollStateChanged(int state) {
        MainActivity act = this.activity;
        // State 1 hides the chest. Any other state shows it again when the current item is 0 and
        // the chest is hidden.
        if (state == 1) {
            // MainActivity.setChestState receives true here to hide the chest and false to show it
            // again.
            MainActivity.setChestState(act, true);

        } else if (act.viewPager.getCurrentItem() == 0 && act.chestHidden) {
            MainActivity.setChestState(act, false);

        }
    }

    @Override
    public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (position == 0) {
            MainActivity act = this.activity;
            int offset = this.offset;
            int min = this.minOffset;

            View view = act.viewPager.findViewById(R.id.logo_anim_view);
            if (view != null) {
                // Example: positionOffsetPixels 30, offset 100, view top 50 and min 20 give 30 +
                // 100 - 50 + 20 = 100. With a top of 200 the sum is -50, so max() raises it to 20.
                int margin = (positionOffsetPixels + offset - view.getTop()) + min;
                int value = Math.max(margin, min);
                MainBottomController ctrl = MainActivity.getControllerOf(act);
                ctrl.setBottomMargin(value);
            } else {
                MainBottomController ctrl = MainActivity.getControllerOf(act);
                ctrl.setBottomMargin(min);
            }
        }
    }


    @Override
    public final void onPageSelected(int position) {
        MainActivity act = this.activity;

        PopupResultDialogBuilder dialog = MainActivity.getPopupDialog(act);
        if (dialog == null) {
            // The popup dialog is created lazily on the first selected page and then kept on the
            // activity.
            MainActivity.setPopupDialog(new PopupResultDialogBuilder(act), act);
        }
        if (position == 0) {
            if (act.chestHidden) {
                MainActivity.setChestState(act, false);
            }
        }
        if (position == 1) {
            if (!act.chestHidden) {
                MainActivity.setChestState(act, true);
            }
            // Selecting page 1 makes sure the chest is hidden and then triggers the match-click
            // handling for the pager.
            MatchPagerAdapter.onMatchClicked(act, act.viewPager);
        }
    }
}
