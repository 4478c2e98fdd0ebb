/*
 * Serves the settings fragment in two roles. As an activity-result callback, it acts on the
 * returned code only while the fragment is attached to an activity. As the notifications switch's
 * change listener, it stores the new boolean through UserPrefs.
 */
package app.chat;

import android.app.Activity;

import androidx.activity.result.ActivityResult;
import androidx.fragment.app.Fragment;
import androidx.preference.Preference;

import com.velbetro.sayhi.SettingsNewActivity;

import androidx.activity.result.ActivityResultCallback;

import app.listeners.ActivityNavigator;

import java.io.Serializable;

public final class SettingsResultHandler implements ActivityResultCallback, Preference.OnPreferenceChangeListener {
    // Handles a settings activity result and the notifications switch change.
    public final SettingsNewActivity.SettingsFragment settingsFragment;
    public SettingsResultHandler(final SettingsNewActivity.SettingsFragment settingsFragment) {
        this.settingsFragment = settingsFragment;
    }
    @Override
    public final void onActivityResult(final Object o) {
        final ActivityResult activityResult = (ActivityResult) o;
        SettingsNewActivity.SettingsFragment settingsFragment = this.settingsFragment;
        final Activity activity = settingsFragment.getActivity();
        // getActivity() is null once the fragment is detached; in that case the result is dropped,
        // as is a null result.
        if (activity != null && activityResult != null) {
            final int resultCode = activityResult.getResultCode();
            // Code 1 is passed back to the caller and closes settings, 167 (the delete-account
            // dialog's feedback button) opens the feedback mail,
            // and other codes are ignored.
            if (resultCode == 1) {
                activity.setResult(1);
                activity.finish();
            }
            else if (resultCode == 167) {
                ActivityNavigator.sendFeedback(activity);
            }
        }
    }

    @Override
    public final boolean onPreferenceChange(Preference preference, final Object serializable) {
        final Fragment fragment = (Fragment) this.settingsFragment;
        // The new value is cast to Boolean and unboxed, so this listener fits only a two-state
        // preference; any other value type throws ClassCastException.
        UserPrefs.setNotificationsOn(fragment.getContext(), (Boolean) serializable);
        // Returning true lets the preference also save and display the new value.
        return true;
    }
}
