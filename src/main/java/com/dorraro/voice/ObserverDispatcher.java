/*
 * Routes observer updates by kind: 0 passes the value as a ChatRoomDetail to a room-list adapter's
 * updateRoomItem, and any other kind passes a String array to
 * BaseChatRoomActivity.onRoomNameChanged.
 */
package com.dorraro.voice;

import androidx.lifecycle.Observer;

import app.chatroom2.ChatRoomDetail;

public final class ObserverDispatcher implements Observer {

    public final int kind;
    public final Object target;

    public ObserverDispatcher(final Object arg, final int kind) {
        super();
        this.kind = kind;
        this.target = arg;
    }

    @Override
    public void onChanged(Object o) {
        switch (kind) {
            case 0 -> {
                final BaseChatRoomListActivity.RoomListAdapter adapter = (BaseChatRoomListActivity.RoomListAdapter) target;
                final ChatRoomDetail detail = (ChatRoomDetail) o;
                // An IllegalStateException from the update is printed and dropped so this observer
                // keeps receiving later values.
                try {
                    adapter.updateRoomItem(detail);
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }
            }
            default -> BaseChatRoomActivity.onRoomNameChanged((BaseChatRoomActivity) target, (String[]) o);
        }
    }

}
