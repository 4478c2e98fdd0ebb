/*
 * Click listener that forwards a tap to PermissionHelper.goToAppSettings, passing the helper, its
 * dialog, the activity, whether the dialog closes on selection, and this option's index.
 */
package app.util;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

public final class OptionClickListener implements View.OnClickListener {

    public final PermissionHelper owner;
    public final Dialog dialog;
    public final Activity activity;
    /**
     * Stored and passed on unchanged; this class does not act on it itself.
     */
    public final boolean closeOnSelect;
    public final int index;

    public OptionClickListener(PermissionHelper owner, AlertDialog dialog, Activity activity, boolean closeOnSelect, int index) {
        this.owner = owner;
        this.dialog = dialog;
        this.activity = activity;
        this.closeOnSelect = closeOnSelect;
        this.index = index;
    }

    @Override
    public final void onClick(View view) {
       PermissionHelper.goToAppSettings(this.owner, this.dialog, this.activity, this.closeOnSelect, this.index);
    }
}
