/*
 * Button listener that dismisses the single dialog passed at construction; it keeps no other state
 * and does nothing else.
 */
package app.banner;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

public final class DismissDialogClickListener
        implements  View.OnClickListener{
    public final AlertDialog dialog;

    public DismissDialogClickListener(AlertDialog dialog) {

        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
