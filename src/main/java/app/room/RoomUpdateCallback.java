/*
 * Relays an admin update result to RoomController.onAdminSetResult, adding the controller, the key
 * and the notify flag fixed when the callback was built.
 */
package app.room;

import call.UpdateCallback;

import com.dorraro.voice.RoomController;

public final class RoomUpdateCallback implements UpdateCallback {
    public final boolean notifyUser;
    public final String key;
    public final RoomController host;

    public RoomUpdateCallback(RoomController host, String key, boolean notifyUser) {
        this.host = host;
        this.notifyUser = notifyUser;
        this.key = key;
    }

    @Override
    public final void onUpdate(int errorCode, Object data) {
        boolean p1 = this.notifyUser;
        String p2 = this.key;
        RoomController.onAdminSetResult(this.host, p1, p2, errorCode, data);
    }
}
