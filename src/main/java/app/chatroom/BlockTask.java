/*
 * Runnable that performs a block or unblock off the caller's thread. It sends a BlockRequest and,
 * only when the server answers 0, mirrors the change into UserInfoCache before it reports the
 * code.
 */
package app.chatroom;

import app.room.UserInfoCache;

import call.UpdateCallback;

public final class BlockTask implements Runnable {
    public final String key;
    public final String target;
    public final boolean blocked;
    public final UpdateCallback callback;

    public BlockTask(String key, String target, boolean blocked, UpdateCallback callback) {
        this.key = key;
        this.target = target;
        this.blocked = blocked;
        this.callback = callback;
    }

    @Override
    public final void run() {
        UpdateCallback updateCallback = this.callback;

        try {
            int jSONResult = new BlockRequest(key, this.target, this.blocked).getJSONResult();
            // Nonzero codes leave the cache unchanged but are still passed to the callback.
            if (jSONResult == 0) {
                UserInfoCache.updateMember(key, this.target, this.blocked);
            }
            updateCallback.onUpdate(jSONResult, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
