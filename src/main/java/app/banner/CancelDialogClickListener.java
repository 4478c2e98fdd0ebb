/*
 * Click listener that only dismisses the dialog it was given, for use as a cancel button.
 */
package app.banner;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

final class CancelDialogClickListener implements View.OnClickListener {
    final AlertDialog dialog;
    CancelDialogClickListener(AlertDialog dialog){
        this.dialog = dialog;
    }
    @Override
    public final void onClick(View v) {
        dialog.dismiss();
    }
}
