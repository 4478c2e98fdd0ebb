/*
 * Click listener that dismisses the AlertDialog it holds; it is used for the Cancel action of the
 * remove-friend dialog.
 */
package app.adapter;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

final class DismissDialogListener implements View.OnClickListener {
    final AlertDialog dialog;
    DismissDialogListener(AlertDialog dialog) {
        this.dialog = dialog;
    }
    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
