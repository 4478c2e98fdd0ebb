package room;

import call.UpdateCallback;

import com.dorraro.voice.BaseChatRoomListActivity;

/**
 * Receives the result of creating the user's own room from the lobby (kind 1): the lobby then
 * reloads its header profile and enters the room (code 0 or 420), or shows a try-later toast.
 */
public final class LoadTitleTask implements UpdateCallback {
    private final BaseChatRoomListActivity activity;
    private final int kind;

    public LoadTitleTask(BaseChatRoomListActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void onUpdate(int order, Object result) {
        if (kind == 1) {
            BaseChatRoomListActivity.refreshRoomInfo(activity, order);
        }
    }
}
