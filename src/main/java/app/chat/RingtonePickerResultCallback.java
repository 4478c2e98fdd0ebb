/*
 * Activity-result callback that updates a settings preference's summary after a launched activity
 * returns, with type choosing the handling. For type 0 it reads the ringtone picker's picked URI,
 * shows that ringtone's title as the summary and stores the URI through
 * SoloReceivingActivity.setRingtoneUri. For other types it shows the current silent-period text.
 * Both branches act only on result code -1, Activity.RESULT_OK.
 */
package app.chat;

import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;

import androidx.activity.result.ActivityResult;
import androidx.annotation.NonNull;
import androidx.preference.Preference;

import com.velbetro.sayhi.SettingsNewActivity;

import androidx.activity.result.ActivityResultCallback;

import live.aha.ui.SoloReceivingActivity;

public final class RingtonePickerResultCallback implements ActivityResultCallback {
    public final int type;
    @NonNull
    public final SettingsNewActivity.SettingsFragment fragment;
    @NonNull
    public final Preference preference;

    public RingtonePickerResultCallback(@NonNull SettingsNewActivity.SettingsFragment fragment, @NonNull Preference preference, int type) {
        this.type = type;
        this.fragment = fragment;
        this.preference = preference;
    }

    @Override
    public void onActivityResult(Object o) {
        final ActivityResult result = (ActivityResult) o;
        switch (type) {
            case 0:
                int def = SettingsNewActivity.SettingsFragment.NO_FLAG;
                fragment.getClass();
                // A cancelled picker, or one returning no data, leaves the summary and the stored
                // URI as they were.
                if (result != null && result.getResultCode() == -1 && result.getData() != null) {
                    Uri pickedUri = result.getData().getParcelableExtra("android.intent.extra.ringtone.PICKED_URI");

                    // A null picked URI, which the picker returns for the silent choice, blanks
                    // the summary and stores no URI.
                    if (pickedUri != null) {
                        try {
                            final Ringtone ringtone = RingtoneManager.getRingtone(fragment.getActivity(), pickedUri);
                            // getRingtone can return null, shown as an empty summary; the URI is
                            // stored below even if the title lookup throws.
                            String ringtoneName = ringtone == null ? "" : ringtone.getTitle(fragment.getActivity());
                            preference.setSummary(ringtoneName);
                        } catch (Exception e) {
                            preference.setSummary("");
                            e.printStackTrace();
                        }
                        SoloReceivingActivity.setRingtoneUri(pickedUri.toString());
                    } else {
                        preference.setSummary("");
                    }
                }
                break;
            default:
                def = SettingsNewActivity.SettingsFragment.NO_FLAG;
                fragment.getClass();
                // No result data is read here; the summary is recomputed by
                // SettingsNewActivity.getSilentPeriodText.
                if (result != null && result.getResultCode() == -1) {
                    preference.setSummary(SettingsNewActivity.getSilentPeriodText(fragment.getContext()));
                }
                break;
        }
    }
}
