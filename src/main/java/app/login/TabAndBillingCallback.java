/*
 * Bundles a version resolver, a purchase-acknowledge listener and a tab configurator for the likes
 * screen. resolveVersion defers to FirebaseCommonRegistrar.a. Each acknowledge response posts
 * IntBox(88) to the default EventBus for its subscribers. onConfigureTab inflates an icon-and-text
 * tab view and fills it from SessionManager counters.
 */
package app.login;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import app.util.IntBox;
import app.util.VipBillingManager;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.google.firebase.FirebaseCommonRegistrar;
import com.velbetro.sayhi.SessionManager;

import live.aha.ui.LikesActivity;
import live.aha.ui.R;

import org.greenrobot.eventbus.EventBus;

/**
 * Serves several callback roles; the billing, tab and version methods act the same for every
 * mode.
 */
public final class TabAndBillingCallback implements
        com.android.billingclient.api.AcknowledgePurchaseResponseListener, TabLayoutMediator.TabConfigurationStrategy {
    public final int mode;

    public TabAndBillingCallback(int mode) {
        this.mode = mode;
    }

    public final String resolveVersion(Context context) {
        return FirebaseCommonRegistrar.a(context);
    }

    @Override
    public final void onAcknowledgePurchaseResponse(com.android.billingclient.api.BillingResult billingResult) {
        String[] productIds = VipBillingManager.productIds;
        // getClass() only forces a NullPointerException on a null result; the response code is not
        // checked before the event is posted.
        billingResult.getClass();
        EventBus.getDefault().post(new IntBox(88));
    }

    @Override
    public final void onConfigureTab(TabLayout.Tab tab, int i) {
        int receivedTab = LikesActivity.TAB_RECEIVED;
        tab.setCustomView(R.layout.fragment_main_tab_img_txt_view);
        tab.getCustomView().setBackground(null);
        // Both lookups rely on the layout having tab_iv and tab_tv. If either is missing, the
        // setters below throw NullPointerException.
        ImageView tabIcon = (ImageView) tab.getCustomView().findViewById(R.id.tab_iv);
        TextView tabText = (TextView) tab.getCustomView().findViewById(R.id.tab_tv);
        // Position 0 is the received tab and shows SessionManager.zoneCount. Every other position
        // gets the sent icon and zoneSize, so a third tab would repeat the sent label.
        if (i == 0) {
            tabIcon.setImageResource(R.drawable.tab_like_received);
            tabText.setText(String.valueOf(SessionManager.zoneCount));
        } else {
            tabIcon.setImageResource(R.drawable.tab_like_sent);
            tabText.setText(String.valueOf(SessionManager.zoneSize));
        }
    }
}
