/*
 * Update callback made for one send. It hands the room, title, message, action code and onward
 * callback fixed at construction to RoomController.onMessageSent, together with each result and
 * data.
 */
package app.room;

import android.app.Activity;

import call.UpdateCallback;

import com.dorraro.voice.RoomController;

/**
 * Keeps the arguments of a send so that RoomController.onMessageSent receives them together with the
 * later update result and data.
 */
public final class ForwardingRoomUpdateListener implements UpdateCallback {

    public final RoomController room;
    public final Activity activity;
    public final String title;
    public final String message;
    public final int actionCode;
    /**
     * Passed on unchanged; this class never calls it itself.
     */
    public final UpdateCallback callback;

    public ForwardingRoomUpdateListener(RoomController room, Activity activity, String title,
                                        String message, int actionCode,
                                        UpdateCallback callback) {
        this.room = room;
        this.activity = activity;
        this.title = title;
        this.message = message;
        this.actionCode = actionCode;
        this.callback = callback;
    }
    @Override
    public final void onUpdate(int result, Object data) {
        RoomController.onMessageSent(room, title,
                message, actionCode, callback, result,
                data);
    }
}
