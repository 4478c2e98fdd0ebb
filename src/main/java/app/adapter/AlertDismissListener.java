/*
 * Click listener that closes the dialog it was built with; the add-friend dialog uses it for its
 * ignore action.
 */
package app.adapter;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

final class AlertDismissListener implements View.OnClickListener {

    final AlertDialog dialog;

    AlertDismissListener(AlertDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        dialog.dismiss();
    }
}
