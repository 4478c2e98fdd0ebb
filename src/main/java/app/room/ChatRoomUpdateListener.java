/*
 * Update callback whose behaviour depends on kind. Kind 0 posts a MultiActionTask carrying the
 * result and data to the activity's UI thread. Any other kind reacts only to result 120, by asking
 * the host callback, which must be a RoomNavigator, to show a room dialog.
 */
package app.room;

import call.UpdateCallback;

import com.dorraro.voice.BaseChatRoomActivity;

public final class ChatRoomUpdateListener implements UpdateCallback {

    public final int kind;
    public final BaseChatRoomActivity activity;
    public ChatRoomUpdateListener(BaseChatRoomActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }
    @Override
    public final void onUpdate(int result, Object data) {
        int none = BaseChatRoomActivity.NONE;
        switch (kind) {
            case 0:
                activity.runOnUiThread(new MultiActionTask(
                        activity, result, 0, data));
                break;
            default:
                if (result == 120) {
                    ((RoomNavigator) UserInfoCache.getHostCallback()).
                            showRoomDialog(activity, null, null);
                }
                break;
        }
    }
}
