/*
 * LiveData observer that routes each value by kind: kind 0 animates rewards on a
 * ChatRoomDailyDialog from a long[], and any other kind updates a TextView through
 * RoomSearchDialog from a boolean[].
 */
package common.customview;

import android.widget.TextView;

public final class ArrayDataObserver implements androidx.lifecycle.Observer {
    // Selects which view update to run.
    public final int kind;
    /**
     * Its type must match kind, or onChanged throws ClassCastException.
     */
    public final Object target;

    public ArrayDataObserver(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override // androidx.lifecycle.Observer
    public final void onChanged(Object obj) {
        int kind = this.kind;
        Object target = this.target;
        switch (kind) {
            case 0:
                ((ChatRoomDailyDialog) target).showRewardAnimation((long[]) obj);
                return;
            default:
                RoomSearchDialog.updateStatusView((TextView) target, (boolean[]) obj);
                return;
        }
    }
}
