/*
 * Click listener for the name dialog's action button that forwards the owning controller, the
 * dialog and the name view to ProfileHeaderController.saveNameFromDialog.
 */
package profileui;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

public final class NameDialogConfirmListener implements View.OnClickListener {
    public final ProfileHeaderController owner;
    public final AlertDialog dialog;
    /**
     * The view that opened the dialog; it is passed on so the saved name can be shown in it.
     */
    public final View view;

    public NameDialogConfirmListener(final ProfileHeaderController owner, final AlertDialog dialog, final View view) {
        this.owner = owner;
        this.dialog = dialog;
        this.view = view;
    }

    @Override
    public final void onClick(final View clicked) {
        final View view = this.view;
        ProfileHeaderController.saveNameFromDialog(owner, dialog, view);
    }
}
