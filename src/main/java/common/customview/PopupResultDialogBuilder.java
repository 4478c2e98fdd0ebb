package common.customview;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import live.aha.ui.R;

/**
 * Sums up a finished run of random matches (how many partners were shown, how many requests are
 * still pending, the longest run) in a dialog on the main screen.
 */
public final class PopupResultDialogBuilder {
    private final Activity activity;
    private AlertDialog dialog;

    public PopupResultDialogBuilder(Activity activity) {
        this.activity = activity;
    }

    public void showResultDialog(int shown, int pending, int sequence) {
        if (activity.isFinishing()) {
            return;
        }
        dialog = new AlertDialog.Builder(activity)
                .setTitle(R.string.match_result_title)
                .setMessage(activity.getString(R.string.match_result_summary, shown, pending, sequence))
                .setPositiveButton(R.string.ok, null)
                .setNegativeButton(android.R.string.cancel, null)
                .show();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new ClickBinding5(dialog));
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(new ClickBinding4(this, dialog));
    }

    public static void dismissOnClick(Dialog dialog, View view) {
        dialog.dismiss();
    }

    public static void onCancelClick(PopupResultDialogBuilder builder, Dialog dialog, View view) {
        dialog.cancel();
        builder.dialog = null;
    }
}
