/*
 * Button listener that dismisses the dialog it was built with, whichever button fired.
 */
package profileui;

import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

final class DialogDismissListener implements DialogInterface.OnClickListener {
    final AlertDialog dialog;

    DialogDismissListener(final AlertDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(final DialogInterface dialogInterface, final int which) {
        try {
            // Closes the stored dialog rather than the clicked one; dismissal exceptions are
            // swallowed.
            this.dialog.dismiss();
        } catch (Exception ex) {}
    }
}
