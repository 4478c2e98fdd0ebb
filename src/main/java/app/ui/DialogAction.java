package app.ui;

import android.app.Dialog;

import app.util.VipBillingManager;

/**
 * Closes the buy-points dialog of the billing manager on the dialog's UI thread once a coin
 * purchase is settled: kind 10 after it was verified, kind 11 after it failed.
 */
public final class DialogAction implements Runnable {
    public final int kind;
    public final VipBillingManager manager;
    public final Dialog dialog;

    public DialogAction(int kind, VipBillingManager manager, Dialog dialog) {
        this.kind = kind;
        this.manager = manager;
        this.dialog = dialog;
    }

    @Override
    public void run() {
        if (kind == 10) {
            VipBillingManager.dismissDialog(manager, dialog);
        } else {
            VipBillingManager.closeDialog(manager, dialog);
        }
    }
}
