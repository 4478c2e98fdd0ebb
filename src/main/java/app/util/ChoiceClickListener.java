/*
 * Click listener that forwards a tap to PermissionHelper.cancelRequest with the owning helper, the
 * dialog and this choice's index; the AlertDialog is kept only as a plain Dialog.
 */
package app.util;

import android.app.Dialog;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

public final class ChoiceClickListener implements View.OnClickListener {

    public final PermissionHelper owner;
    public final Dialog dialog;

    public final int index;

    public ChoiceClickListener(PermissionHelper owner, AlertDialog dialog, int index) {
        this.owner = owner;
        this.dialog = dialog;
        this.index = index;
    }

    @Override
    public final void onClick(View view) {
        PermissionHelper.cancelRequest(this.owner, this.dialog, this.index);
    }
}
