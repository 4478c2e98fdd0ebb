/*
 * Blends the tab indicator between two colors as the two-page pager scrolls, and sets it to the
 * selected page's color once a page settles.
 */
package com.dorraro.voice;

import androidx.core.graphics.ColorUtils;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;

final class TabColorSyncListener extends ViewPager2.OnPageChangeCallback {
    final TabLayout tabLayout;

    TabColorSyncListener(TabLayout tabLayout) {
        this.tabLayout = tabLayout;
    }

    public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // On page 1, the last page, positionOffset stays 0, so the ratio is 1 and the color is the
        // second one; halfway from page 0 gives 0.5, an even mix.
        float offset = position != 0 ? positionOffset + 1.0F : positionOffset;
        int animatedColor = ColorUtils.blendARGB(0xFF007AFF, 0xFF16FFBC, offset);
        this.tabLayout.setSelectedTabIndicatorColor(animatedColor);
    }

    public final void onPageSelected(int position) {
        if (position == 0) {
            this.tabLayout.setSelectedTabIndicatorColor(0xFF007AFF);
        } else {
            this.tabLayout.setSelectedTabIndicatorColor(0xFF16FFBC);
        }

    }
}
