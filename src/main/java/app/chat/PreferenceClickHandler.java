/*
 * Preference click listener that launches an activity through a stored ActivityResultLauncher:
 * type 0 opens the system ringtone picker, and any other type opens SilentPeriodActivity. fragment
 * must be a SettingsNewActivity.SettingsFragment and launcher an ActivityResultLauncher, because
 * both are cast on each click. RingtonePickerResultCallback handles results of the same two kinds
 * with the same type numbering.
 */
package app.chat;

import android.content.ActivityNotFoundException;
import android.content.Intent;

import androidx.preference.Preference;

import app.util.AppUtils;
import com.velbetro.sayhi.SettingsNewActivity;
import com.velbetro.sayhi.profile.SilentPeriodActivity;

import androidx.activity.result.ActivityResultLauncher;

import live.aha.ui.R;

public final class PreferenceClickHandler implements Preference.OnPreferenceClickListener {
    public final int type;
    public final Object fragment;
    public final Object launcher;

    public PreferenceClickHandler(int type, Object fragment, Object launcher) {
        this.type = type;
        this.fragment = fragment;
        this.launcher = launcher;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        final var fragment = (SettingsNewActivity.SettingsFragment) this.fragment;
        final var launcher = (ActivityResultLauncher) this.launcher;
        switch (this.type) {
            case 0:
                int def = SettingsNewActivity.SettingsFragment.NO_FLAG;
                fragment.getClass();
                try {
                    final Intent intent = new Intent("android.intent.action.RINGTONE_PICKER");
                    // Type 1 is RingtoneManager.TYPE_RINGTONE, so the picker lists ringtones
                    // rather than notification or alarm sounds.
                    intent.putExtra("android.intent.extra.ringtone.TYPE", 1);

                    launcher.launch(intent);
                } catch (ActivityNotFoundException ex) {
                    ex.printStackTrace();
                    AppUtils.showLongToast(fragment.getActivity(), R.string.error_feature_not_supported);
                }
                break;
            default:
                def = SettingsNewActivity.SettingsFragment.NO_FLAG;
                fragment.getClass();
                final Intent intent = new Intent(fragment.getActivity(), SilentPeriodActivity.class);

                launcher.launch(intent);

                break;
        }
        // Returning true marks the click as handled, so the preference takes no default action of
        // its own.
        return true;
    }
}
