/*
 * LiveData observer that retitles the delete-account preference from a Boolean: true shows the
 * cancel-deletion title, false the plain delete title.
 */
package app.chat;

import androidx.preference.Preference;

import com.velbetro.sayhi.SettingsAccountNewActivity;

import live.aha.ui.R;

public final class DeleteAccountTitleObserver implements androidx.lifecycle.Observer {
    public final SettingsAccountNewActivity.AccountPreferenceFragment fragment;
    public final Preference preference;

    public DeleteAccountTitleObserver(SettingsAccountNewActivity.AccountPreferenceFragment fragment, Preference preference) {
        this.fragment = fragment;
        this.preference = preference;
    }

    @Override
    public void onChanged(Object o) {
        // The value must be a Boolean: a null fails on unboxing in the if below, and any other
        // type fails on this cast.
        Boolean deleting = (Boolean) o;
        int def = SettingsAccountNewActivity.AccountPreferenceFragment.NO_FLAG;
        if (deleting) {
            preference.setTitle(fragment.getString(R.string.delete_account_cancel));
        } else {
            preference.setTitle(fragment.getString(R.string.delete_account));
        }
    }
}
