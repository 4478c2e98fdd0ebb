/*
 * Gift animation listener that posts follow-up work to the queue's handler instead of running it
 * inside the callback. A destroyed video only marks the queue idle. A failed or completed video
 * marks it idle and also plays the next pending gift. onVideoConfigReady returns true for every
 * config.
 */
package com.dorraro.voice;

import com.tencent.qgame.animplayer.inter.IAnimListener;
import com.tencent.qgame.animplayer.AnimConfig;

final class RoomAudioCallback implements IAnimListener {
    final BaseChatRoomActivity.GiftAnimQueue owner;

    RoomAudioCallback(BaseChatRoomActivity.GiftAnimQueue giftAnimQueue) {
        owner = giftAnimQueue;
    }

    @Override
    public final boolean onVideoConfigReady(AnimConfig info) {
        return true;
    }

    @Override
    public final void onVideoDestroy() {
        // Destroy only sets idle and does not start the next gift, unlike the failure and
        // completion paths below.
        BaseChatRoomActivity.GiftAnimQueue.getHandler(owner).post(new RoomTaskRunnable(this, 1));
    }

    @Override
    public final void onVideoRender(int frame, AnimConfig info) {
    }

    @Override
    public final void onFailed(int code, String message) {
        // RoomQueueTask kind 0 and RoomActionRunnable kind 1 do the same idle-then-next step.
        BaseChatRoomActivity.GiftAnimQueue.getHandler(owner).post(new RoomQueueTask(this, 0));
    }

    @Override
    public final void onVideoComplete() {
        BaseChatRoomActivity.GiftAnimQueue.getHandler(owner).post(new RoomActionRunnable(this, 1));
    }

    @Override
    public final void onVideoStart() {
    }
}
