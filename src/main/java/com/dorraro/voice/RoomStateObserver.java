/*
 * Lifecycle observer that passes each event to the gift animation queue's onLifecycleEvent. The
 * event source is ignored, so the queue reacts to whichever lifecycle this observer is added to.
 */
package com.dorraro.voice;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

public final class RoomStateObserver implements LifecycleEventObserver {
    public final BaseChatRoomActivity.GiftAnimQueue owner;

    public RoomStateObserver(BaseChatRoomActivity.GiftAnimQueue giftAnimQueue) {
        owner = giftAnimQueue;
    }

    @Override
    public final void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
        BaseChatRoomActivity.GiftAnimQueue.onLifecycleEvent(owner, event);
    }
}
