/*
 * Forwards a user-profile update to RoomBackgroundHolder.onProfileLoaded, together with the
 * holder, room id and activity captured at construction; the status argument s is not passed on.
 */
package com.dorraro.voice;

import androidx.appcompat.app.AppCompatActivity;

import app.effect.UserProfile;
import call.UserUpdateListener;

public final class ActivityResultCallback2 implements UserUpdateListener {
    public final String roomId;
    public final AppCompatActivity activity;
    public final BaseChatRoomActivity.RoomBackgroundHolder callback;

    public ActivityResultCallback2(AppCompatActivity a, BaseChatRoomActivity.RoomBackgroundHolder holder, String id) {
        callback = holder;
        roomId   = id;
        activity = a;
    }

    @Override
    public final void onUserUpdate(int s, UserProfile p) {
        BaseChatRoomActivity.RoomBackgroundHolder.onProfileLoaded(callback, roomId, activity, p);
    }
}
