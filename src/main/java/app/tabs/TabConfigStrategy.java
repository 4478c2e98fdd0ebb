package app.tabs;

import androidx.annotation.NonNull;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

/**
 * Tabs that serve as the page dots of a pager (the VIP dialog's benefit pages, mode 7): each tab
 * stays without text or icon, the selected one is marked by the tab layout's indicator.
 */
public final class TabConfigStrategy implements TabLayoutMediator.TabConfigurationStrategy {
    public final int mode;

    public TabConfigStrategy(int mode) {
        this.mode = mode;
    }

    @Override
    public void onConfigureTab(@NonNull TabLayout.Tab tab, int position) {
        // page dots: nothing to set
    }
}
