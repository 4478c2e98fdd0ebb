/*
 * LiveData observer that refreshes a RecyclerView adapter by kind. Kind 0 refreshes a
 * ChatRoomDailyDialog.BonusAdapter from an int pair, and any other kind replaces a
 * RoomSearchDialog.RoomListAdapter's data with a list.
 */
package common.customview;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

public final class ListDataObserver implements androidx.lifecycle.Observer {
    // Selects which adapter update to run.
    public final int kind;
    public final RecyclerView.Adapter adapter;

    public ListDataObserver(int kind, RecyclerView.Adapter adapter) {
        this.kind = kind;
        this.adapter = adapter;
    }

    @Override
    // androidx.lifecycle.Observer
    public final void onChanged(Object obj) {
        int kind = this.kind;
        RecyclerView.Adapter adapter = this.adapter;
        switch (kind) {
            case 0:
                ((ChatRoomDailyDialog.BonusAdapter) adapter).refreshView(((int[]) obj)[0], ((int[]) obj)[1] == 1);
                return;
            default:
                ((RoomSearchDialog.RoomListAdapter) adapter).updateData((ArrayList) obj);
                return;
        }
    }
}
