package com.dorraro.voice;

import anim.GiftAnimListener;
import animdata.AnimInfo;

/**
 * Posts gift animation outcomes to the queue's main handler, so queue changes run on that
 * handler's thread.
 */
final class RoomAudioCallback implements GiftAnimListener {
    final BaseChatRoomActivity.GiftAnimQueue owner;

    RoomAudioCallback(BaseChatRoomActivity.GiftAnimQueue giftAnimQueue) {
        owner = giftAnimQueue;
    }

    @Override
    public final boolean onInfoReady(AnimInfo info) {
        return true;
    }

    @Override
    public final void onStopped() {
        // A stop only clears the current gift. Completion and failure also start the next pending
        // gift, so a failed file does not stall the queue.
        BaseChatRoomActivity.GiftAnimQueue.getMainHandler(owner).post(new RoomTaskRunnable(this, 1));
    }

    @Override
    public final void onFrame(int frame, AnimInfo info) {
    }

    @Override
    public final void onFailed(int code, String message) {
        BaseChatRoomActivity.GiftAnimQueue.getMainHandler(owner).post(new RoomQueueTask(this, 0));
    }

    @Override
    public final void onVideoComplete() {
        BaseChatRoomActivity.GiftAnimQueue.getMainHandler(owner).post(new RoomActionRunnable(this, 1));
    }

    @Override
    public final void onVideoStart() {
    }
}
