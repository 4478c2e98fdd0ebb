/*
 * Runnable that follows or unfollows a room in the background by sending a FollowRoomRequest and
 * passing its JSON result code to the callback. If the request throws, the exception is printed
 * and the callback is not called.
 */
package app.chatroom;

import app.room.UserInfoCache;

import call.UpdateCallback;

public final class RequestTask implements Runnable {
    public final String key;
    public final boolean follow;
    public final UpdateCallback callback;

    public RequestTask(String key, boolean follow, UpdateCallback callback) {
        this.key = key;
        this.follow = follow;
        this.callback = callback;
    }

    @Override
    public final void run() {
        String key = this.key;
        boolean follow = this.follow;
        UpdateCallback updateCallback = this.callback;

        try {
            UserInfoCache.ensureHost();
            updateCallback.onUpdate(new FollowRoomRequest(key, follow).getJSONResult(), null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
