/*
 * Handles a click on a settings preference by opening the about screen from the settings
 * fragment's host activity. It then applies AnimHelper's back transition to that same activity.
 */
package app.chat;

import android.content.Intent;

import androidx.fragment.app.Fragment;
import androidx.preference.Preference;

import app.util.AnimHelper;

import com.velbetro.sayhi.SettingsNewActivity;

import live.aha.ui.AboutActivity;

public final class AboutPreferenceListener implements Preference.OnPreferenceClickListener {
    // Opens the about screen from the settings page.
    public final SettingsNewActivity.SettingsFragment settingsFragment;
    public AboutPreferenceListener(final SettingsNewActivity.SettingsFragment settingsFragment) {
        this.settingsFragment = settingsFragment;
    }

    @Override
    public final boolean onPreferenceClick(final Preference preference) {
        Fragment settingsFragment = this.settingsFragment;
        settingsFragment.startActivity(new Intent(settingsFragment.getActivity(), AboutActivity.class));
        AnimHelper.applyBackTransition(settingsFragment.getActivity());
        // Returning true marks the click as handled, so the preference runs no default click
        // handling of its own.
        return true;
    }
}
