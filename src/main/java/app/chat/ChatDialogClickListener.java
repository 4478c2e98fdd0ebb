/*
 * Click and result callbacks whose owner and payload are plain Objects, cast according to the
 * entry point. onResult expects a ChatActivity owner and a String payload. onPreferenceClick
 * expects a SettingsFragment owner and, depending on type, a PreferenceScreen or an
 * ActivityResultLauncher payload. If the object was built with the wrong kinds, the callback
 * throws ClassCastException when it fires.
 */
package app.chat;

import app.async.ActivityRunnable;

import app.util.AppUtils;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.media.RingtoneManager;

import androidx.activity.result.ActivityResultLauncher;
import androidx.appcompat.app.AlertDialog;
import androidx.preference.Preference;
import androidx.preference.PreferenceScreen;

import com.velbetro.sayhi.ChatActivity;
import com.velbetro.sayhi.SettingsNewActivity;

import live.aha.ui.R;

public final class ChatDialogClickListener implements StringResultListener, Preference.OnPreferenceClickListener {

    public final int type;
    public final Object owner;
    public final Object payload;
    public ChatDialogClickListener(int type, Object owner, Object payload) {
        this.type = type;
        this.owner = owner;
        this.payload = payload;
    }

    /**
     * Only resultCode 0 posts ActivityRunnable with code 8 on the UI thread, carrying the stored
     * payload; the text argument is not used.
     */
    @Override
    public void onResult(int resultCode, String text) {
        final ChatActivity a = (ChatActivity) this.owner;
        final String message = (String) this.payload;
        if (resultCode == 0) {
            a.runOnUiThread(new ActivityRunnable(8, a, message));
        }
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        // Type 1 shows the blur-mode choices, with payload a PreferenceScreen. Every other type
        // opens the notification ringtone picker, with payload an ActivityResultLauncher.
        switch (this.type) {
            default:
                // The picked ringtone comes back through the callback this launcher was registered
                // with, not through this class.
                final ActivityResultLauncher al = (ActivityResultLauncher)this.payload;
                final SettingsNewActivity.SettingsFragment sf = (SettingsNewActivity.SettingsFragment)this.owner;
                try {
                    final Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
                    intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_NOTIFICATION);
                    al.launch(intent);
                } catch (ActivityNotFoundException ex) {
                    // Reached when no app handles the ringtone picker intent; the user gets a long
                    // toast instead of the picker.
                    ex.printStackTrace();
                    AppUtils.showLongToast(sf.getActivity(), R.string.error_feature_not_supported);
                }
                break;
            case 1:
                final PreferenceScreen pScreen = (PreferenceScreen) this.payload;
                final SettingsNewActivity.SettingsFragment sf2 = (SettingsNewActivity.SettingsFragment)this.owner;
                // The same array goes to ListPreferenceListener so it can map the tapped index
                // back to its label.
                final String[] choices = { sf2.getString(R.string.enable_blur_mode),
                        sf2.getString(R.string.blur_mode_desc), sf2.getString(R.string.remove_blur_mode) };
                new AlertDialog.Builder(sf2.getActivity())
                        .setItems( choices,
                                new ListPreferenceListener(sf2, pScreen, choices))
                        .show();

                break;
        }
        // Both branches return true, so the preference treats the click as handled.
        return true;
    }
}
