/*
 * Update callback that hands its room and two stored strings, together with each result and data,
 * to RoomController.onUserRemovedFromSeat.
 */
package app.room;

import call.UpdateCallback;

import com.dorraro.voice.RoomController;

public final class RoomUpdateListener implements UpdateCallback {

    public final RoomController room;
    public final String first;
    public final String second;
    public final UpdateCallback callback;

    public RoomUpdateListener(RoomController room, String first,
                              String second) {
        this.room = room;
        this.first = first;
        this.second = second;
        // The only constructor sets callback to null, so onUserRemovedFromSeat always receives
        // null for it.
        callback = null;
    }
    @Override
    public final void onUpdate(int result, Object data) {
        RoomController.onUserRemovedFromSeat(room, first,
                second, callback, result, data);
    }
}
