/*
 * Supplies tab setup to a TabLayoutMediator by handing each tab and its position to
 * GiftHistoryDialog.setTabText. It holds no state.
 */
package common.customview;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

/** Configures a gift-history tab through {@link GiftHistoryDialog#setTabText}. */
public final class GiftTabConfigurator implements TabLayoutMediator.TabConfigurationStrategy {

    @Override
    public void onConfigureTab(TabLayout.Tab tab, int position) {
        GiftHistoryDialog.setTabText(tab, position);
    }
}
