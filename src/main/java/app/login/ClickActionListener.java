/*
 * Routes a view click by mode. Mode 0 passes the target, cast to LoginDialog, and the view to
 * LoginDialog.onViewClicked. Any other mode passes the target, cast to AlertDialog, to
 * CustomAlertBuilderRecyclerView.cancelDialog.
 */
package app.login;

import android.view.KeyEvent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import common.customview.CustomAlertBuilderRecyclerView;

public final class ClickActionListener implements View.OnClickListener {
    public final int mode;
    /**
     * One field holds either kind of target, and onClick casts it by mode, so a target that
     * doesn't match its mode throws ClassCastException at click time.
     */
    public final KeyEvent.Callback target;

    public ClickActionListener(KeyEvent.Callback callback, int mode) {
        this.mode = mode;
        this.target = callback;
    }

    @Override
    public final void onClick(View view) {
        int i = this.mode;
        KeyEvent.Callback callback = this.target;
        switch (i) {
            case 0:
                LoginDialog.onViewClicked((LoginDialog) callback, view);
                return;
            default:
                CustomAlertBuilderRecyclerView.cancelDialog((AlertDialog) callback, view);
                return;
        }
    }
}
