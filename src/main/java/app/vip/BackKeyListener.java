/*
 * Lets the back key step back from the VIP dialog's detail panel to its summary panel. It also
 * keeps the dialog open while doing so. Only when the summary panel is already visible does the
 * key fall through to the dialog's normal handling.
 */
package app.vip;

import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;

import live.aha.ui.R;

public final class BackKeyListener implements DialogInterface.OnKeyListener {

    public final VipDialogFragment fragment;

    public BackKeyListener(VipDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Only the key-down half of a press is checked, so one press switches the panels at most
        // once.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
            View p = fragment.getView();
            View simplifyView = p.findViewById(R.id.vip_simplify);
            View detailView = p.findViewById(R.id.vip_detail);
            if (simplifyView.getVisibility() != View.VISIBLE) {
                simplifyView.setVisibility(View.VISIBLE);
                detailView.setVisibility(View.GONE);
                // Returning true consumes the key, so the dialog is not dismissed by this press.
                return true;
            }
        }
        return false;
    }
}
