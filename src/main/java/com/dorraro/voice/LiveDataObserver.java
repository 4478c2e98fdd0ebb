/*
 * Observes LiveData as a raw Observer and routes each new value by kind: kind 0 pushes a list into
 * the room list adapter, and any other kind shows a ban alert on the list activity.
 */
package com.dorraro.voice;

import common.customview.AlertUtil;

import java.util.ArrayList;

public final class LiveDataObserver implements androidx.lifecycle.Observer {

    public final int kind;
    public final Object target;

    public LiveDataObserver(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onChanged(Object document) {
        Object document0 = document;
        int i0 = kind;
        Object target = this.target;
        switch (i0) {
            case 0:
                BaseChatRoomListActivity.RoomListAdapter adapter = (BaseChatRoomListActivity.RoomListAdapter) target;
                // The value must be an ArrayList and the target the adapter, or the cast throws.
                ArrayList data = (ArrayList) document0;
                adapter.updateData(data);
                return;
            default:
                BaseChatRoomListActivity activity = (BaseChatRoomListActivity) target;
                // Here the value is read as a long array of ban durations.
                long[] banSeconds = (long[]) document0;
                AlertUtil.alertBanEvent(activity, banSeconds);
                return;
        }
    }
}
