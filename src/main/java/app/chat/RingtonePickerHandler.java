/*
 * Handles the ringtone picker's result. On RESULT_OK it reads the picked URI from the result
 * intent, shows the ringtone's title as the preference summary and stores the URI through
 * NotificationHelper.setSoundUri. A null picked URI sets the summary to an empty string and stores
 * nothing. A cancelled result, or one with no intent, leaves both the summary and the stored sound
 * untouched.
 */
package app.chat;

import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;

import androidx.activity.result.ActivityResult;
import androidx.fragment.app.Fragment;
import androidx.preference.Preference;

import com.velbetro.sayhi.SettingsNewActivity;

import androidx.activity.result.ActivityResultCallback;

public final class RingtonePickerHandler implements ActivityResultCallback {
    // The settings "choose ringtone" activity-result callback.
    public final SettingsNewActivity.SettingsFragment settingsFragment;
    public final Preference preference;
    public RingtonePickerHandler(final SettingsNewActivity.SettingsFragment settingsFragment, final Preference preference) {
        this.settingsFragment = settingsFragment;
        this.preference = preference;
    }
    @Override
    public final void onActivityResult(final Object o) {
        final Fragment fragment = (Fragment) this.settingsFragment;
        final Preference preference = this.preference;
        String cNewPrivateChatRingTone = null;
        final ActivityResult activityResult = (ActivityResult) o;
        // -1 is Activity.RESULT_OK; a null result or any other code, such as RESULT_CANCELED,
        // changes nothing.
        if (activityResult != null && activityResult.getResultCode() == -1) {
            cNewPrivateChatRingTone = "";
            if (activityResult.getData() != null) {
                // The key is RingtoneManager.EXTRA_RINGTONE_PICKED_URI, the extra the system
                // ringtone picker fills in.
                final Uri uri = (Uri) activityResult.getData().getParcelableExtra("android.intent.extra.ringtone.PICKED_URI");
                if (uri != null) {
                    final Ringtone ringtone = RingtoneManager.getRingtone(fragment.getActivity(), uri);
                    String title;
                    // getRingtone returns null when the URI cannot be resolved; the summary then
                    // becomes empty, but the URI is still stored.
                    if (ringtone != null) {
                        title = ringtone.getTitle(fragment.getActivity());
                    }
                    else {
                        title = cNewPrivateChatRingTone;
                    }
                    preference.setSummary(title);
                    NotificationHelper.setSoundUri(uri);
                }
                else {
                    preference.setSummary(cNewPrivateChatRingTone);
                }
            }
        }
    }
}
