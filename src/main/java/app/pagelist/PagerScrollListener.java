/*
 * Keeps a PagerIndicatorWaterView in step with a ViewPager2. Scrolling passes the page position
 * and fractional offset so the indicator can move between pages. Selecting a page snaps it to that
 * position with zero offset.
 */
package app.pagelist;

import androidx.viewpager2.widget.ViewPager2;

import common.customview.PagerIndicatorWaterView;

final class PagerScrollListener extends ViewPager2.OnPageChangeCallback {
    final PagerIndicatorWaterView indicator;

    PagerScrollListener(PagerIndicatorWaterView pagerIndicatorWaterView) {
        this.indicator = pagerIndicatorWaterView;
    }

    @Override // androidx.viewpager2.widget.ViewPager2.OnPageChangeCallback
    public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        this.indicator.setPagerCompat(position, positionOffset);
    }

    @Override // androidx.viewpager2.widget.ViewPager2.OnPageChangeCallback
    public final void onPageSelected(int position) {
        this.indicator.setPagerCompat(position, 0.0f);
    }
}
