/*
 * Click listener that dismisses the stored AlertDialog when tapped, whatever kind it was built
 * with.
 */
package app.room;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

public final class DismissClickListener implements View.OnClickListener {

    private final int kind;
    private final AlertDialog dialog;

    public DismissClickListener(int kind, AlertDialog dialog) {
        this.kind = kind;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        switch (kind) {
            case 0: dialog.dismiss(); break;
            default: dialog.dismiss(); break;
        }
    }
}
