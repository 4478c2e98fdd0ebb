package app.room;

import call.UpdateCallback;

import com.dorraro.voice.RoomController;

/**
 * Passes the update result and the stored action code to RoomController.onSeatOpened; the data object
 * is dropped.
 */
public final class RoomActionUpdateListener implements UpdateCallback {

    public final RoomController room;
    public final int actionCode;
    public RoomActionUpdateListener(RoomController room, int actionCode) {
        this.room = room;
        this.actionCode = actionCode;
    }
    @Override
    public final void onUpdate(int result, Object data) {
        RoomController.onLeftBeforeLock(room,
                actionCode, result);
    }
}
