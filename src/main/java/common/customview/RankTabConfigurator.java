/*
 * Stateless tab setup for a TabLayoutMediator that hands each tab and its position to
 * RoomRankListDialog.setTabTitle.
 */
package common.customview;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

/** Настраивает вкладку рейтинга через RoomRankListDialog.setTabTitle. */
public final class RankTabConfigurator implements TabLayoutMediator.TabConfigurationStrategy {

    @Override
    public void onConfigureTab(TabLayout.Tab tab, int position) {
        RoomRankListDialog.setTabTitle(tab, position);
    }
}
