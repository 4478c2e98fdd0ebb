/*
 * Update callback that routes each result, by kind, to one of four handlers, with first and second
 * as their arguments. Kind 0 opens a chat room, kinds 1 and 2 forward the result and data to
 * RoomController and UserInfoCache, and the default case reports a room id to another callback.
 */
package app.room;

import call.UpdateCallback;
import call.UserUpdateListener;

import com.dorraro.voice.BaseChatRoomActivity;
import com.dorraro.voice.BaseChatRoomListActivity;
import com.dorraro.voice.RoomController;

public final class MultiActionUpdateListener implements UpdateCallback {

    public final int kind;
    public final Object first;
    public final Object second;
    /**
     * first and second must match kind: list activity and key for 0, RoomController and callback for
     * 1, listener and string for 2, and callback and room id otherwise.
     */
    public MultiActionUpdateListener(int kind, Object first, Object second) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }
    @Override
    public final void onUpdate(int result, Object data) {
        switch (kind) {
            case 0:
                BaseChatRoomListActivity activity = (BaseChatRoomListActivity) first;
                String key = (String) second;
                int tab = BaseChatRoomListActivity.defaultTab;
                // Result and data are ignored here: the room for key is started whatever the
                // update reported.
                BaseChatRoomActivity.start(activity, key, "",
                        false, false);
                break;
            case 1:
                RoomController.onPointsLoaded((RoomController) first,
                        (UpdateCallback) second, result, data);
                break;
            case 2:
                UserInfoCache.onRoomEntryResult(
                        (UserUpdateListener) first, (String) second, result, data);
                break;
            default:
                UpdateCallback callback = (UpdateCallback) first;
                String chatRoomId = (String) second;
                // On success, 0 is forwarded with the room id as data, e.g. second "r42" gives
                // onUpdate(0, "r42"). Any other result is passed on with null data.
                if (result == 0) {
                    callback.onUpdate(0, chatRoomId);
                } else {
                    callback.onUpdate(result, null);
                }
                break;
        }
    }
}
