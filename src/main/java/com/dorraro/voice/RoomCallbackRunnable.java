/*
 * Posted task that carries a target and a payload. Kind 0 asks the gift animation queue to
 * download the payload string. Any other kind flushes the room controller's recent messages to the
 * payload listener.
 */
package com.dorraro.voice;

import app.room.RoomEventListener;

public final class RoomCallbackRunnable implements Runnable {
    public final int kind;
    public final Object target;
    public final Object payload;

    public RoomCallbackRunnable(int kind, Object target, Object payload) {
        this.kind = kind;
        this.target = target;
        this.payload = payload;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                // Here the payload must be a String; in the default branch it must be a
                // RoomEventListener, or the cast throws.
                BaseChatRoomActivity.GiftAnimQueue.download((BaseChatRoomActivity.GiftAnimQueue) target, (String) payload);
                return;
            default:
                RoomController.flushRecentMessages((RoomController) target, (RoomEventListener) payload);
                return;
        }
    }
}
