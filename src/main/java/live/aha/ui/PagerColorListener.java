/*
 * Drives the main pager's look while it scrolls. The pager background blends between the colors of
 * the two pages being crossed, the tab indicator blends between per-tab colors, and the icons of
 * the current and next tabs are scaled. When a page is selected, the adapter of its chats or
 * message list is refreshed. Views come through MainBottomController's static accessors, and every
 * scroll frame also calls the controller's handleBackPress.
 */
package live.aha.ui;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.ColorUtils;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;

import app.adapter.MainPagerAdapter;
import app.chats.ChatsFragment;
import app.chats.MessageFragment;
import text.InterpolationUtils;

final class PagerColorListener extends ViewPager2.OnPageChangeCallback {
    final MainBottomController host;
    /**
     * Indicator colors indexed by page position. The current position must have an entry, or the
     * lookup below throws.
     */
    final int[] colors;

    PagerColorListener(MainBottomController controller, int[] tabColors) {
        host = controller;
        colors = tabColors;
    }

    @Override
    public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // The four background colors are read again from resources on every scroll callback.
        int[] backgroundColors = new int[4];
        ViewPager2 pager = MainBottomController.getViewPager(host);
        MainPagerAdapter adapter = MainBottomController.getPagerAdapter(host);

        float currentPosition = (float) position + positionOffset;
        int nextIndex = (int) Math.floor((double) position);
        // position is already an integer, so nextIndex equals position and offset equals
        // positionOffset. For position 1 and offset 0.25, currentPosition is 1.25, nextIndex is 1
        // and offset is 0.25.
        float offset = currentPosition - nextIndex;

        Context context = pager.getContext();
        backgroundColors[0] = ContextCompat.getColor(context, R.color.bkg_color_history);
        backgroundColors[1] = ContextCompat.getColor(context, R.color.bkg_color_contacts);
        backgroundColors[2] = ContextCompat.getColor(context, R.color.bkg_color_recent);
        backgroundColors[3] = ContextCompat.getColor(context, R.color.bkg_color_find);

        // Despite the names, leftIndex is the next page and rightIndex the current one. The next
        // index is clamped to 3, so on the last page the background blends with its own color.
        int leftIndex = nextIndex + 1;
        int rightIndex = nextIndex < 0 ? 0 : nextIndex;

        int leftColor = backgroundColors[leftIndex >= 4 ? 3 : leftIndex];
        int rightColor = backgroundColors[rightIndex];
        float leftRatio = 1.0F - offset;

        // Each channel is current × (1 − offset) + next × offset. For example, red 200 on the
        // current page and 100 on the next, at offset 0.25, gives 200 × 0.75 + 100 × 0.25 = 175.
        float rLeft = (float) Color.red(leftColor) * offset;
        float rRight = (float) Color.red(rightColor) * leftRatio + rLeft;

        float gLeft = (float) Color.green(leftColor) * offset;
        float gRight = (float) Color.green(rightColor) * leftRatio + gLeft;

        float bLeft = (float) Color.blue(leftColor) * offset;

        // Color.rgb makes the background fully opaque, whatever the alpha of the resource colors.
        pager.setBackgroundColor(Color.rgb((int) rRight, (int) gRight, (int) ((float) Color.blue(rightColor) * leftRatio + bLeft)));

        // positionOffset stays below 1, so this floor equals position: it is the current page, not
        // the rounded-nearest one.
        int nearestPosition = (int) Math.round(Math.floor((double) currentPosition));
        int[] tabColors = colors;
        int leftColorFinal = tabColors[nearestPosition];
        int nextPosition = nearestPosition + 1;
        // Clamping makes the last tab reuse its own color as the blend target.
        int rightColorFinal = tabColors[Math.min(nextPosition, tabColors.length - 1)];
        TabLayout tabs = MainBottomController.getTabLayout(host);

        // At positionOffset 0.25 the indicator is 75% the current tab's color and 25% the next
        // one's.
        int col = ColorUtils.blendARGB(leftColorFinal, rightColorFinal, positionOffset);
        tabs.setSelectedTabIndicatorColor(col);

        for (int i = 0; i < MainBottomController.getTabLayout(host).getTabCount(); i++) {
            // Tabs other than the current and next keep scale 0.6.
            float scale = 0.6F;
            if (i == nearestPosition) {
                // Both scaled tabs take values from InterpolationUtils.interpolate between
                // 0.39999998 and 0.6. For the current tab the first argument is always 1, because
                // nextPosition is position + 1.
                scale = InterpolationUtils.interpolate(nextPosition - position, positionOffset, 0.39999998F, 0.6F);
            } else if (i == nextPosition) {
                scale = InterpolationUtils.interpolate(currentPosition, nearestPosition, 0.39999998F, 0.6F);
            }

            TabLayout.Tab tab = MainBottomController.getTabLayout(host).getTabAt(i);
            // Every tab needs a custom view that is a ViewGroup whose first child is the view to
            // scale; otherwise this line throws.
            View view = ((ViewGroup) tab.getCustomView()).getChildAt(0);
            view.setScaleX(scale);
            view.setScaleY(scale);
        }

        host.handleBackPress();
    }

    @Override
    public final void onPageSelected(int position) {
        // If findFragment returns null or another fragment type, neither instanceof check matches
        // and nothing is refreshed.
        MainPagerAdapter adapter = MainBottomController.getPagerAdapter(host);
        Fragment fragment = adapter.findFragment(position);
        if (fragment instanceof ChatsFragment) {
            ((ChatsFragment) fragment).getAdapter().notifyDataSetChanged();
        } else if (fragment instanceof MessageFragment) {
            ((MessageFragment) fragment).getAdapter().notifyDataSetChanged();
        }
    }
}
