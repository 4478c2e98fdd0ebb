/*
 * Groups a preference listener, a version resolver, a consume listener and a tab configurator. A
 * changed preference is stored through UserPrefs.setSessionActive. resolveVersion reports
 * targetSdkVersion, or an empty string when there is no ApplicationInfo. onConfigureTab labels the
 * first three tab positions.
 */
package app.login;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import androidx.preference.Preference;

import app.chat.UserPrefs;
import app.util.VipBillingManager;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

import live.aha.ui.R;

/**
 * Serves several callback roles; mode only changes onConsumeResponse.
 */
public final class TabAndTaskCallback implements
        Preference.OnPreferenceChangeListener, TabLayoutMediator.TabConfigurationStrategy, com.android.billingclient.api.ConsumeResponseListener {
    public final int mode;

    public TabAndTaskCallback(int mode) {
        this.mode = mode;
    }

    @Override
    public final boolean onPreferenceChange(Preference preference, Object newValue) {
        // The cast expects a Boolean value, as from a switch or checkbox preference; any other
        // value type throws ClassCastException. Returning true accepts the change, so the
        // preference stores the new value.
        UserPrefs.setSessionActive((Boolean) newValue);
        return true;
    }

    public final String resolveVersion(Context context) {
        ApplicationInfo applicationInfo = context.getApplicationInfo();
        if (applicationInfo == null) {
            return "";
        }
        // targetSdkVersion needs no API-level check here, unlike the minSdkVersion resolver.
        return String.valueOf(applicationInfo.targetSdkVersion);
    }

    @Override
    public final void onConsumeResponse(com.android.billingclient.api.BillingResult billingResult, String str) {
        // Mode 9 does nothing; every other mode passes the result and string to
        // VipBillingManager.onConsumeResponse.
        switch (this.mode) {
            case 9:
                String[] productIds = VipBillingManager.productIds;
                return;
            default:
                VipBillingManager.onConsumeResponse(billingResult, str);
                return;
        }
    }

    @Override
    public final void onConfigureTab(TabLayout.Tab tab, int i) {
        // Only positions 0 to 2 are handled: 0 gets the text HOT, 1 and 2 get drawable icons, and
        // any later position is left without text or icon.
        if (i == 0) {
            tab.setText("HOT");
        } else if (i == 1) {
            tab.setIcon(R.drawable.gif_tab_recent);
        } else if (i == 2) {
            tab.setIcon(R.drawable.gif_tab_favourite);
        }
    }
}
