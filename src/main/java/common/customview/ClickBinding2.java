/*
 * Click listener that picks an action on a dialog fragment by kind: 0 closes a ChatRoomEditDialog,
 * 1 forwards to ChatroomManageDialog.onEditStatusClick, and anything else dismisses a
 * GiftHistoryDialog.
 */
package common.customview;

import android.view.View;

import androidx.fragment.app.DialogFragment;

public final class ClickBinding2 implements View.OnClickListener {
    public final int kind;
    public final DialogFragment target;

    public ClickBinding2(DialogFragment target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        // The fragment is cast per kind, so it must match the kind given to the constructor or the
        // click throws ClassCastException.
        switch (this.kind) {
            case 0:
                ((ChatRoomEditDialog) this.target).onCloseClick(view);
                return;
            case 1:
                ((ChatroomManageDialog) this.target).onEditStatusClick(view);
                return;
            default:
                ((GiftHistoryDialog) this.target).dismiss();
                return;
        }
    }
}
