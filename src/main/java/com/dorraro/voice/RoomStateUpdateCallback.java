/*
 * Update callback that reports an admin change to the room controller once any update arrives. The
 * user comes from roomId, and the update's code and object are ignored.
 */
package com.dorraro.voice;

import app.chatroom2.ChatUserInfo;

import app.room.UserInfoCache;

import call.UpdateCallback;

public final class RoomStateUpdateCallback implements UpdateCallback {
    public final RoomEventCallback owner;
    public final String roomId;
    public final String name;
    public final boolean notify;

    public RoomStateUpdateCallback(RoomEventCallback callback, String roomId, String name, boolean notify) {
        owner = callback;
        this.roomId = roomId;
        this.name = name;
        this.notify = notify;
    }

    @Override
    public final void onUpdate(int i, Object obj) {
        RoomEventCallback callback = owner;
        // The cached user is used when one exists. Otherwise a ChatUserInfo built from the id
        // alone stands in, so onAdminChanged never gets null.
        ChatUserInfo chatUserInfo = UserInfoCache.getCachedUser(roomId);
        if (chatUserInfo == null) {
            chatUserInfo = new ChatUserInfo(roomId);
        }
        callback.room.onAdminChanged(name, chatUserInfo, notify);
    }
}
