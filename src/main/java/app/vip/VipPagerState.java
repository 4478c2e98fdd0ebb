/*
 * Holds what a list-row click needs: onItemClicked hides simplifyView, shows detailView and turns
 * the pager to the clicked feature.
 */
package app.vip;

import android.view.View;

import androidx.viewpager2.widget.ViewPager2;

public final class VipPagerState implements VipDialogFragment.VipListAdapter.VipListCallback {
        public final View simplifyView;
        public final ViewPager2 pager;
        public final View detailView;

        public VipPagerState(View simplifyView, View detailView, ViewPager2 pager) {
            this.simplifyView = simplifyView;
            this.detailView = detailView;
            this.pager = pager;
        }
}
