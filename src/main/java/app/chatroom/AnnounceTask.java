/*
 * Runnable that sends a room's announcement text as the single field "announce" through
 * UpdateRequest.setField, which reports the server result to the callback on whichever thread runs
 * this task.
 */
package app.chatroom;

import call.UpdateCallback;

public final class AnnounceTask implements Runnable {
    public final String key;
    public final String field;
    public final String value;
    public final UpdateCallback callback;

    public AnnounceTask(String key, String value, UpdateCallback callback) {
        this.key = key;
        field = "announce";
        this.value = value;
        this.callback = callback;
    }

    @Override
    public final void run() {
        String value = this.value;
        UpdateCallback updateCallback = this.callback;
        UpdateRequest.setField(key, field, value, updateCallback);
    }
}
