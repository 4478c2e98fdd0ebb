/*
 * Click listener that passes the clicked view, together with the popup result builder and its
 * alert dialog, to PopupResultDialogBuilder.onCancelClick.
 */
package common.customview;

import android.app.Dialog;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

public final class ClickBinding4 implements View.OnClickListener {
    public final Dialog dialog;
    public final PopupResultDialogBuilder builder;

    /**
     * The AlertDialog is kept as a plain Dialog, the type onCancelClick receives.
     */
    public ClickBinding4(PopupResultDialogBuilder popupResultDialogBuilder, AlertDialog alertDialog) {
        this.builder = popupResultDialogBuilder;
        this.dialog = alertDialog;
    }

    @Override
    public final void onClick(View view) {
        PopupResultDialogBuilder.onCancelClick(this.builder, this.dialog, view);
    }
}
