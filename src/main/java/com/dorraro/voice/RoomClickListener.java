/*
 * Click listener shared by two screens. Kind 0 forwards a room list row click to the adapter with
 * its view holder. Any other kind calls purchaseSelectedPlan on the points hint dialog.
 */
package com.dorraro.voice;

import android.view.View;

import app.room.PointsHintDialogFragment;

public final class RoomClickListener implements View.OnClickListener {
    public final int kind;
    public final Object target;
    public final Object payload;

    public RoomClickListener(int kind, Object target, Object payload) {
        this.kind = kind;
        this.target = target;
        this.payload = payload;
    }

    @Override
    public final void onClick(View view) {
        switch (kind) {
            case 0:
                BaseChatRoomListActivity.RoomListAdapter.onItemClick((BaseChatRoomListActivity.RoomListAdapter) target, (BaseChatRoomListActivity.RoomViewHolder) payload);
                return;
            default:
                // The clicked view argument is not used here. The payload view stored at
                // construction is passed instead.
                PointsHintDialogFragment.purchaseSelectedPlan((PointsHintDialogFragment) target, (View) payload);
                return;
        }
    }
}
