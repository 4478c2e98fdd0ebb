package app.chatroom;

import call.UpdateCallback;

/**
 * Executor job behind UpdateRequest.runUpdate. Kind 1 sets the room's background (bg) to value,
 * which may be "" to clear it, and reports the server's result code to the callback.
 */
public final class UpdateActionTask implements Runnable {
    public final int kind;
    public final UpdateCallback callback;
    public final String key;
    public final String value;

    public UpdateActionTask(int kind, UpdateCallback callback, String key, String value) {
        this.kind = kind;
        this.callback = callback;
        this.key = key;
        this.value = value;
    }

    @Override
    public void run() {
        try {
            UpdateRequest request = new UpdateRequest(key, null, null, null, null, -1, null, null, null, value);
            callback.onUpdate(request.getJSONResult(), value);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
