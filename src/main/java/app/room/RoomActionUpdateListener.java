package app.room;

import call.UpdateCallback;

import com.dorraro.voice.RoomManager;

/**
 * Passes the update result and the stored action code to RoomManager.onSeatOpened; the data object
 * is dropped.
 */
public final class RoomActionUpdateListener implements UpdateCallback {

    public final RoomManager room;
    public final int actionCode;
    public RoomActionUpdateListener(RoomManager room, int actionCode) {
        this.room = room;
        this.actionCode = actionCode;
    }
    @Override
    public final void onUpdate(int result, Object data) {
        RoomManager.onSeatOpened(room,
                actionCode, result);
    }
}
