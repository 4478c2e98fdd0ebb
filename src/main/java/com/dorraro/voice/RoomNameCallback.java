/*
 * Kotlin Function1 adapter that maps a string to whatever RoomBackgroundHolder.createSource
 * returns for the stored activity and holder.
 */
package com.dorraro.voice;

import androidx.appcompat.app.AppCompatActivity;

import kotlin.jvm.functions.Function1;

public final class RoomNameCallback implements Function1 {
    public final BaseChatRoomActivity.RoomBackgroundHolder owner;
    public final AppCompatActivity activity;

    public RoomNameCallback(BaseChatRoomActivity.RoomBackgroundHolder owner, AppCompatActivity activity) {
        this.owner = owner;
        this.activity = activity;
    }

    @Override
    public final Object invoke(Object obj) {
        // An argument that is not a String fails this cast with ClassCastException; null passes
        // through as a null string.
        String str = (String) obj;
        BaseChatRoomActivity.RoomBackgroundHolder holder = owner;
        return BaseChatRoomActivity.RoomBackgroundHolder.createSource(activity, holder, str);
    }
}
