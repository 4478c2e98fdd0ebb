/*
 * Links tab taps to the sliding panel. Selecting or reselecting a tab while the panel is collapsed
 * expands it. A selection made while collapsed also jumps the pager to that tab without animation.
 * Taps while the panel is open or sliding change nothing here.
 */
package live.aha.ui;

import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

final class PanelTabListener implements TabLayout.OnTabSelectedListener {
    final MainBottomController host;
    final SlidingUpPanelLayout panel;

    PanelTabListener(MainBottomController controller, SlidingUpPanelLayout slidingPanel) {
        host = controller;
        panel = slidingPanel;
    }

    @Override
    public final void onTabReselected(TabLayout.Tab tab) {
        SlidingUpPanelLayout state = panel;
        if (state.getPanelState().equals(SlidingUpPanelLayout.PanelState.COLLAPSED)) {
            state.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
        }
    }

    @Override
    public final void onTabSelected(TabLayout.Tab tab) {
        SlidingUpPanelLayout state = panel;
        if (state.getPanelState().equals(SlidingUpPanelLayout.PanelState.COLLAPSED)) {
            state.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
            ViewPager2 viewPager = MainBottomController.getViewPager(host);
            int position = tab.getPosition();
            // smoothScroll false jumps straight to the page. This only happens from the collapsed
            // state, so a selection while the panel is open leaves the pager to its own handling.
            viewPager.setCurrentItem(position, false);
        }
    }

    @Override
    public final void onTabUnselected(TabLayout.Tab tab) {
    }
}
