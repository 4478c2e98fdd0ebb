/*
 * Dialog choice handler that starts avatar picking on the stored activity: choice 0 calls
 * pickAvatar with true, choice 1 with false, and any other index does nothing.
 */
package app.chat;

import android.app.Activity;
import android.content.DialogInterface;

import androidx.appcompat.app.AppCompatActivity;

import app.util.PermissionHelper;

import com.velbetro.sayhi.ChatDataHelper;

public final class ConfirmDialogListener implements DialogInterface.OnClickListener {
    public final Activity activity;
    public final PermissionHelper callback;

    /**
     * The callback is passed unchanged to both pickAvatar calls.
     */
    public ConfirmDialogListener(AppCompatActivity host, PermissionHelper callback) {
        this.activity = host;
        this.callback = callback;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        if (which == 0) {
            ChatDataHelper.pickAvatar(this.activity, true, this.callback);
        } else if (which == 1) {
            ChatDataHelper.pickAvatar(this.activity, false, this.callback);
        }
    }
}
