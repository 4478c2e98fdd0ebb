/*
 * Kind 0 refreshes a room background after loading. Kind 1 marks the gift queue idle when the
 * animation view is destroyed. Kind 2 shows the room list's success toast, and any other kind
 * saves passwords through UserInfoCache with the target as the Context.
 */
package com.dorraro.voice;

import android.content.Context;

import app.room.UserInfoCache;

// Runs one of several deferred room tasks, chosen by kind.
public final class RoomTaskRunnable implements Runnable {
    public final int kind;
    public final Object target;

    public RoomTaskRunnable(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                BaseChatRoomActivity.RoomBackgroundHolder.refreshAfterLoad((BaseChatRoomActivity.RoomBackgroundHolder) target);
                return;
            case 1:
                // This only sets idle. Unlike the failure and completion paths, it never starts
                // the next pending gift.
                BaseChatRoomActivity.GiftAnimQueue.setIdle(((RoomAudioCallback) target).owner);
                return;
            case 2:
                BaseChatRoomListActivity.RoomListAdapter.showSuccessToast((BaseChatRoomListActivity.RoomListAdapter) target);
                return;
            default:
                UserInfoCache.savePasswords((Context) target);
                return;
        }
    }
}
