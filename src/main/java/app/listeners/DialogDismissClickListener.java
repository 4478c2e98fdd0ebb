/*
 * Click listener that dismisses the AlertDialog captured at construction; the clicked view is
 * ignored, so any view using it closes that same dialog.
 */
package app.listeners;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

/**
 * Dismisses the dialog on click.
 */
public final class DialogDismissClickListener implements View.OnClickListener {
    public final AlertDialog dialog;

    public DialogDismissClickListener(AlertDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        final AlertDialog d = dialog;
        d.dismiss();
    }
}
