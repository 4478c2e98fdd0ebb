/*
 * Lifecycle observer that forwards every event to RoomBackgroundHolder.onLifecycleEvent. It passes
 * the holder, room id and activity captured when it was created.
 */
package com.dorraro.voice;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

public final class RoomLifecycleObserver implements LifecycleEventObserver {
    public final BaseChatRoomActivity.RoomBackgroundHolder owner;
    public final String roomId;
    public final AppCompatActivity activity;

    public RoomLifecycleObserver(AppCompatActivity activity, BaseChatRoomActivity.RoomBackgroundHolder owner, String roomId) {
        this.owner = owner;
        this.roomId = roomId;
        this.activity = activity;
    }

    @Override
    public final void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
        AppCompatActivity activity = this.activity;
        // The source argument is ignored; the activity captured at construction is passed,
        // whichever owner delivered the event.
        BaseChatRoomActivity.RoomBackgroundHolder.onLifecycleEvent(owner, roomId, activity, event);
    }
}
