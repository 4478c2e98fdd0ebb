/*
 * Serves settings preferences as both a change and a click listener. Every change is handled as
 * the vibrate switch whatever type is: the new Boolean goes to NotificationHelper, and when it is
 * true the device plays a sample pattern. Returning true lets the preference save the value.
 * Clicks are routed by type. Type 1 calls handlePreferenceClick with the pre_logout key, and any
 * other type shows the logout dialog from the account fragment.
 */
package com.velbetro.sayhi;

import android.content.Context;
import android.os.Vibrator;

import androidx.preference.Preference;

import java.io.Serializable;

import app.chat.NotificationHelper;

public final class SettingsPreferenceListener implements Preference.OnPreferenceClickListener, Preference.OnPreferenceChangeListener {

    public final int type;
    public final androidx.preference.PreferenceFragmentCompat fragment;

    public SettingsPreferenceListener(androidx.preference.PreferenceFragmentCompat f, int t) {
        this.type = t;
        this.fragment = f;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object bool) {

        SettingsNewActivity.SettingsFragment f = ((SettingsNewActivity.SettingsFragment) fragment);

        Boolean vibrate;
        NotificationHelper.setVibrate((vibrate = (Boolean) bool));


        if (vibrate == true) {
            Vibrator v = (Vibrator) (f.getContext().getSystemService(
                    Context.VIBRATOR_SERVICE));
            // The pattern alternates off and on times in milliseconds, starting with a 200 ms
            // wait; -1 plays it once without repeating.
            long[] pattern = {200, 150, 100, 300};
            v.vibrate(pattern, -1);
        }
        return true;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        switch (type) {
            case 1:
                SettingsNewActivity.SettingsFragment f2 = ((SettingsNewActivity.SettingsFragment) fragment);
                SettingsNewActivity.handlePreferenceClick(f2.getActivity(), "pre_logout");
                break;

            default:
                SettingsAccountNewActivity.AccountPreferenceFragment f1 = ((SettingsAccountNewActivity.AccountPreferenceFragment) fragment);
                SettingsNewActivity.showLogoutDialog(f1.getActivity());
        }
        return true;
    }
}
