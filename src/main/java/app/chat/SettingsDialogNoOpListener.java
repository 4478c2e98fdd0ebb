/*
 * Dialog click listener that performs no action for either type; each branch only reads a settings
 * constant, so the click just lets the dialog close.
 */
package app.chat;

import android.content.DialogInterface;

import com.velbetro.sayhi.SettingsNewActivity;

public final class SettingsDialogNoOpListener implements DialogInterface.OnClickListener {
    /**
     * Only selects which constant is read: one for 0, another for any other value.
     */
    public final int type;

    public SettingsDialogNoOpListener(int type) {
        this.type = type;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (type) {
            case 0:
                int def = SettingsNewActivity.DEFAULT_VALUE;
                break;
            default:
                def = SettingsNewActivity.SettingsFragment.NO_FLAG;
                break;
        }
    }
}
