package live.aha.ui;

import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

/**
 * Tabs of the bottom panel's pager: an icon per page (history, chats, then friends, as in
 * MainBottomController.showEditBar), and over it an empty badge image that updateTabBadge fills.
 * PagerColorListener scales the icon (child 0); updateTabBadge sets the badge (child 1).
 */
final class MainTabConfigurator implements TabLayoutMediator.TabConfigurationStrategy {

    @Override
    public final void onConfigureTab(@NonNull TabLayout.Tab tab, int position) {
        tab.setCustomView(R.layout.fragment_main_tab_img_view);
        final ViewGroup view = (ViewGroup) tab.getCustomView();
        final int icon = position == 0 ? R.drawable.tab_history
                : position == 1 ? R.drawable.tab_message : R.drawable.tab_hotlist;
        ((ImageView) view.findViewById(R.id.tab_iv)).setImageResource(icon);
        // Wrapping its content, the badge takes the size of the drawable set as its background.
        final FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END);
        view.addView(new ImageView(view.getContext()), lp);
    }
}
