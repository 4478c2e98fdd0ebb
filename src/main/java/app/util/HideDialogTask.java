/*
 * Runnable that hides a view and then dismisses a dialog.
 */
package app.util;

import android.app.Dialog;
import android.view.View;

public final class HideDialogTask implements Runnable {
    public final View view;
    public final Dialog dialog;

    public HideDialogTask(Dialog dialog, View view) {
        this.view = view;
        this.dialog = dialog;
    }

    /**
     * Each step has its own try, so a failure while hiding the view still lets the dialog be
     * dismissed. Errors are only printed.
     */
    @Override
    public final void run() {
        View view = this.view;
        Dialog dialog = this.dialog;

        try {
            view.setVisibility(View.INVISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            dialog.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
