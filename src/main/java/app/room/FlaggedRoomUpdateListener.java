package app.room;

import call.UpdateCallback;

import com.dorraro.voice.RoomController;

/**
 * Passes the update result with the stored action code, flag and callback to
 * RoomController.onSeatLocked; the data object is ignored.
 */
public final class FlaggedRoomUpdateListener implements UpdateCallback {

    public final RoomController room;
    public final int actionCode;
    public final boolean flag;
    public final UpdateCallback callback;
    public FlaggedRoomUpdateListener(RoomController room, int actionCode,
                                     boolean flag, UpdateCallback callback) {
        this.room = room;
        this.actionCode = actionCode;
        this.flag = flag;
        this.callback = callback;
    }
    @Override
    public final void onUpdate(int result, Object data) {
        RoomController.onSeatLocked(room, actionCode,
                flag, callback, result);
    }
}
