/*
 * Click listener that passes the clicked view and the captured alert dialog to
 * PopupResultDialogBuilder.dismissOnClick, with no builder instance.
 */
package common.customview;

import android.app.Dialog;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

public final class ClickBinding5 implements View.OnClickListener {
    public final Dialog dialog;

    public ClickBinding5(AlertDialog alertDialog) {
        this.dialog = alertDialog;
    }

    @Override
    public final void onClick(View view) {
        PopupResultDialogBuilder.dismissOnClick(this.dialog, view);
    }
}
