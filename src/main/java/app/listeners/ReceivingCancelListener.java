/*
 * Cancelling the dialog this is attached to, for example with the back key, hands the stored
 * activity to the static SoloReceivingActivity.cancelAndFinish.
 */
package app.listeners;

import android.content.DialogInterface;

import live.aha.ui.SoloReceivingActivity;

public final class ReceivingCancelListener implements DialogInterface.OnCancelListener {
    public final SoloReceivingActivity activity;

    public ReceivingCancelListener(SoloReceivingActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        SoloReceivingActivity.cancelAndFinish(activity);
    }
}
