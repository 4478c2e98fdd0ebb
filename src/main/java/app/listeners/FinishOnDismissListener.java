/*
 * Ties the activity's lifetime to a dialog: however the dialog is dismissed, the captured
 * MatchFlipActivityApp is finished, and the DialogInterface argument is not used.
 */
package app.listeners;

import android.content.DialogInterface;

import live.aha.ui.MatchFlipActivityApp;

/**
 * Finishes the activity when the dialog is dismissed.
 */
public final class FinishOnDismissListener implements DialogInterface.OnDismissListener {
    public final MatchFlipActivityApp activity;

    public FinishOnDismissListener(MatchFlipActivityApp activity) {
        this.activity = activity;
    }

    @Override
    public void onDismiss(DialogInterface d) {
        final MatchFlipActivityApp s = activity;
        s.finish();
    }
}
