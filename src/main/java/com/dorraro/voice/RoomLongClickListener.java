/*
 * Long-click listener for one room list row. It hands the adapter and that row's view holder to
 * onItemLongClick.
 */
package com.dorraro.voice;

import android.view.View;

public final class RoomLongClickListener implements View.OnLongClickListener {
    public final BaseChatRoomListActivity.RoomListAdapter owner;
    public final BaseChatRoomListActivity.RoomViewHolder item;

    public RoomLongClickListener(BaseChatRoomListActivity.RoomListAdapter roomListAdapter, BaseChatRoomListActivity.RoomViewHolder roomViewHolder) {
        owner = roomListAdapter;
        item = roomViewHolder;
    }

    @Override
    public final boolean onLongClick(View view) {
        BaseChatRoomListActivity.RoomListAdapter.onItemLongClick(owner, item);
        // Returning true marks the long click as consumed, so Android does not also deliver a
        // normal click for the same press.
        return true;
    }
}
