/*
 * Click listener that closes the dialog and then asks the system for the permissions listed in
 * items.
 */
package app.util;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;

public final class PermissionRequestListener implements View.OnClickListener {

    public final Dialog dialog;
    public final Activity activity;
    public final String[] items;
    public final int which;

    public PermissionRequestListener(AlertDialog dialog, Activity activity, String[] items, int which) {
        this.dialog = dialog;
        this.activity = activity;
        this.items = items;
        this.which = which;
    }

    @Override
    public final void onClick(View view) {
        this.dialog.dismiss();
        // which is the request code; the activity gets it back in onRequestPermissionsResult along
        // with the grant results.
        ActivityCompat.requestPermissions(activity, items, which);
    }
}
