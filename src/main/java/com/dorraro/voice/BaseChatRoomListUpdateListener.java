/*
 * Adapts an UpdateCallback result into a list refresh: the result code goes to
 * RoomListAdapter.refreshOnUiThread for the adapter given at construction, and the message object
 * is dropped.
 */
package com.dorraro.voice;

import call.UpdateCallback;

public final class BaseChatRoomListUpdateListener implements UpdateCallback {

    public final BaseChatRoomListActivity.RoomListAdapter listActivity;

    public BaseChatRoomListUpdateListener(BaseChatRoomListActivity.RoomListAdapter listActivity) {
        this.listActivity = listActivity;
    }

    @Override
    public final void onUpdate(int res, Object message) {
        int i = res;
        BaseChatRoomListActivity.RoomListAdapter RoomListAdapter = listActivity;
        BaseChatRoomListActivity.RoomListAdapter.refreshOnUiThread(((BaseChatRoomListActivity.RoomListAdapter) (RoomListAdapter)), ((int) (i)));
    }
}
