package app.room;

import call.UpdateCallback;
import app.chatroom.MyRoomListRequest;

import com.dorraro.voice.BaseChatRoomActivity;

/**
 * Hands the update result with the stored flag and cache to
 * BaseChatRoomActivity.handlePasswordSet; the data object is not passed on.
 */
public final class ChatRoomOptionUpdateListener implements UpdateCallback {

    public final BaseChatRoomActivity activity;
    public final boolean flag;
    public final MyRoomListRequest.RoomListCache callback;

    public ChatRoomOptionUpdateListener(BaseChatRoomActivity activity, boolean flag, MyRoomListRequest.RoomListCache callback) {
        this.activity = activity;
        this.flag = flag;
        this.callback = callback;
    }
    @Override
    public final void onUpdate(int result, Object data) {
        // The request answers on its worker thread; the result changes the room's LiveData and
        // may show a toast, so it is handed to the activity's UI thread.
        activity.runOnUiThread(() -> BaseChatRoomActivity.onFollowResult(activity,
                flag, callback, result));
    }
}
