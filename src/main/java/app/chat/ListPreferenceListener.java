/*
 * Dialog click handler for the blur level list. It maps the clicked index to a stored blur level
 * through ChatPrefs, then puts the entryValues string at that same index into the preference
 * screen's summary.
 */
package app.chat;

import android.content.DialogInterface;

import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceScreen;

import com.velbetro.sayhi.SettingsNewActivity;

public final class ListPreferenceListener implements DialogInterface.OnClickListener {
    // Saves the chosen blur level (0, 1 or 2) and shows the chosen entry on the preference screen.
    public final SettingsNewActivity.SettingsFragment settingsFragment;
    public final PreferenceScreen screen;
    public final String[] entryValues;
    public ListPreferenceListener(final SettingsNewActivity.SettingsFragment settingsFragment, final PreferenceScreen screen, final String[] entryValues) {
        this.settingsFragment = settingsFragment;
        this.screen = screen;
        this.entryValues = entryValues;
    }
    @Override
    public final void onClick(final DialogInterface dialogInterface, final int n) {
        final Fragment settingsFragment = this.settingsFragment;
        // Index 1 stores 1 and index 2 stores 2; every other index, including 0 or a negative one,
        // stores 0.
        if (n != 1) {
            if (n != 2) {
                ChatPrefs.setBlurLevel(settingsFragment.getActivity(), 0);
            }
            else {
                ChatPrefs.setBlurLevel(settingsFragment.getActivity(), 2);
            }
        }
        else {
            ChatPrefs.setBlurLevel(settingsFragment.getActivity(), 1);
        }
        // entryValues is indexed by the raw click index, so it needs an element for each index the
        // dialog can report; an index outside it throws here after the level is already saved.
        this.screen.setSummary(this.entryValues[n]);
    }
}
