/*
 * Reacts to an UpdateCallback result in one of two ways picked by kind, acting only when the
 * result code is 0; any other code is ignored for both kinds.
 */
package com.dorraro.voice;

import call.UpdateCallback;
import app.room.RoomActionTask;
import app.room.UserInfoCache;

public final class BaseChatRoomUpdateListener implements UpdateCallback {

    public final int kind;
    public final Object target;

    public BaseChatRoomUpdateListener(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onUpdate(int res, Object message) {
        int res0 = res;
        int i = kind;
        Object target = this.target;
        switch (i) {
            case 0:
                BaseChatRoomListActivity.RoomListLoader RoomListLoader = (BaseChatRoomListActivity.RoomListLoader) target;
                // Kind 0 expects a RoomListLoader as target and asks it for rooms again only while
                // UserInfoCache reports an active session.
                if(res0 == 0 && UserInfoCache.isSessionActive()) {
                    RoomListLoader.requestRooms();
                }
                return;
            default:
                BaseChatRoomActivity chatRoomActivity = ((BaseChatRoomActivity) target);
                if(res0 == 0) {
                    // Any other kind expects a BaseChatRoomActivity; the task goes through
                    // runOnUiThread so it runs on that activity's main thread.
                    chatRoomActivity.runOnUiThread(new RoomActionTask(chatRoomActivity, 1));
                }
                return;
        }
    }
}
