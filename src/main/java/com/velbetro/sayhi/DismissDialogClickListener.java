/*
 * Click listener that closes the given dialog; ChatActivity uses it for the video-call
 * confirmation's cancel button.
 */
package com.velbetro.sayhi;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

final
class DismissDialogClickListener implements View.OnClickListener{
    final AlertDialog dialog;


    DismissDialogClickListener(AlertDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View vi) {
        dialog.dismiss();
    }
}
