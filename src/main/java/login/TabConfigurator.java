package login;

import androidx.annotation.NonNull;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.velbetro.sayhi.points.BuyPointsActivity;

import live.aha.ui.R;

/**
 * Tab titles of the buy-points screen: page 0 is the points packs, page 1 the offer wall, which
 * opens with the daily bonus row.
 */
public final class TabConfigurator implements TabLayoutMediator.TabConfigurationStrategy {
    private final BuyPointsActivity activity;

    public TabConfigurator(BuyPointsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onConfigureTab(@NonNull TabLayout.Tab tab, int position) {
        tab.setText(activity.getString(position == 0 ? R.string.buy_points : R.string.daily_bonus));
    }
}
