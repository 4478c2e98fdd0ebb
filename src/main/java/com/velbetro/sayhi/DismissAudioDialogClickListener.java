/*
 * Click listener that closes the given dialog; ChatActivity uses it for the cancel button of the
 * audio-call confirmation.
 */
package com.velbetro.sayhi;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

final
class DismissAudioDialogClickListener  implements View.OnClickListener{

    final AlertDialog dialog;
    DismissAudioDialogClickListener(AlertDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View vi) {
        dialog.dismiss();
    }
}
