/*
 * Reads the user's reason from a text field when the dialog button is pressed. A non-blank reason
 * is sent as an account-deletion request, and DeleteAccountResultCallback handles the answer. A
 * blank reason only shows an error toast.
 */
package com.velbetro.sayhi;

import android.content.DialogInterface;
import android.widget.EditText;

import androidx.fragment.app.FragmentActivity;

import app.util.AppUtils;

import live.aha.ui.R;

final class ReasonDialogListener implements DialogInterface.OnClickListener {
    final EditText reasonInput;
    final FragmentActivity activity;

    ReasonDialogListener(EditText reasonInput, FragmentActivity activity) {
        this.reasonInput = reasonInput;
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Because of trim(), a reason made only of spaces counts as empty.
        String reason = reasonInput.getText().toString().trim();
        FragmentActivity context = activity;
        if (reason.length() > 0) {
            FriendManager.getInstance().sendPendingRequest(context, new DeleteAccountResultCallback(context), reason);
        } else {
            AppUtils.showLongToast(context, R.string.error_empty_reason);
        }
    }
}
