/*
 * Runs a RoomOptionRequest and gives the callback both the result code and the request object, so
 * the callback can read the full response.
 */
package app.chatroom;

import call.UpdateCallback;

import com.melrabex.chatroulette.request.JsonRequest;

public final class RoomOptionTask implements Runnable {
    public final String roomId;
    public final boolean notify;
    public final boolean block;
    public final UpdateCallback callback;

    public RoomOptionTask(String k, boolean n, boolean b, UpdateCallback cb) {
        this.roomId = k;
        this.notify = n;
        this.block = b;
        this.callback = cb;
    }

    @Override
    public void run() {
        try {
            JsonRequest r = new RoomOptionRequest(roomId, notify, block);
            callback.onUpdate(r.getJSONResult(), r);
        } catch (Exception ex) {
            // On an exception the callback is not called.
            ex.printStackTrace();
        }
    }
}
