package app.room;

import com.dorraro.voice.BaseChatRoomActivity;

import call.UpdateCallback;
import app.chatroom.MyRoomListRequest;

/**
 * Passes an unlock result to the room activity along with the flag and room-list cache captured at
 * construction.
 */
public final class RoomStateUpdateListener implements UpdateCallback {

    private final BaseChatRoomActivity activity;
    private final boolean flag;
    private final MyRoomListRequest.RoomListCache actionSheet;

    public RoomStateUpdateListener(BaseChatRoomActivity activity, boolean flag, MyRoomListRequest.RoomListCache actionSheet) {
        this.activity = activity;
        this.flag = flag;
        this.actionSheet = actionSheet;
    }

    @Override
    public final void onUpdate(int status, Object data) {
        // Only status is forwarded; data is ignored.
        // The request answers on its worker thread; the result changes the room's LiveData, so it
        // is handed to the activity's UI thread.
        activity.runOnUiThread(() -> BaseChatRoomActivity.onUnfollowResult(activity, flag, actionSheet, status));
    }
}
