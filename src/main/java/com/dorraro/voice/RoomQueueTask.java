/*
 * Posted task with two kinds. Kind 0 follows a failed gift animation: it marks the queue idle and
 * plays the pending gift at index 0, if there is one. Any other kind stops audio mixing on the
 * target mixer.
 */
package com.dorraro.voice;

import androidx.core.util.Pair;

import java.io.File;

public final class RoomQueueTask implements Runnable {
    public final int kind;
    public final Object target;

    public RoomQueueTask(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0: {
                BaseChatRoomActivity.GiftAnimQueue queue = ((RoomAudioCallback) target).owner;
                BaseChatRoomActivity.GiftAnimQueue.setIdle(queue);
                if (BaseChatRoomActivity.GiftAnimQueue.getPendingGifts(queue).size() != 0) {
                    // remove(0) takes from the front and shifts the rest down, so the remaining
                    // gifts keep their relative order.
                    Pair gift = (Pair) BaseChatRoomActivity.GiftAnimQueue.getPendingGifts(queue).remove(0);
                    BaseChatRoomActivity.GiftAnimQueue.play(queue, (String) gift.first, (File) gift.second);
                    return;
                }
                return;
            }
            default:
                ((RoomRtcManager.AudioMixer) target).stopMixing();
                return;
        }
    }
}
