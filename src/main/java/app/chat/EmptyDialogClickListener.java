/*
 * Dialog button listener that performs no action beyond reading SettingsNewActivity.DEFAULT_VALUE,
 * so the click only closes the dialog.
 */
package app.chat;

import android.content.DialogInterface;

import com.velbetro.sayhi.SettingsNewActivity;

public final class EmptyDialogClickListener implements DialogInterface.OnClickListener {
    @Override
    public void onClick(DialogInterface dialog, int which) {
        int def = SettingsNewActivity.DEFAULT_VALUE;
    }
}
