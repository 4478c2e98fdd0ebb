/*
 * Routes one UpdateCallback either to a RoomListCache (kind 0) or to a ChatRoomDailyDialog (any
 * other kind). For the cache, the result and data are ignored and only a live session triggers a
 * refresh. For the dialog, both are forwarded to onRewardClaimed.
 */
package app.chatroom;

import common.customview.ChatRoomDailyDialog;

import call.UpdateCallback;
import app.room.UserInfoCache;

/**
 * 통합된 콜백 클래스
 */
public final class RoomUpdateCallback implements UpdateCallback {
    public final int kind;
    public final Object target;

    // kind 0: RoomListCache, otherwise ChatRoomDailyDialog
    public RoomUpdateCallback(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onUpdate(int result, Object data) {
        switch (kind) {
            case 0:
                MyRoomListRequest.RoomListCache cache = (MyRoomListRequest.RoomListCache) target;
                // Checking the session again means a callback that fires while still logged out
                // does nothing.
                if (UserInfoCache.isSessionActive()) {
                    cache.refresh();
                }
                break;
            default:
                ((ChatRoomDailyDialog) target).onRewardClaimed(result, data);
                break;
        }
    }
}
