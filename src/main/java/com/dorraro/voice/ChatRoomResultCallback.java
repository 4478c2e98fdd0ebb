package com.dorraro.voice;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

public final class ChatRoomResultCallback implements ActivityResultCallback {

    public final int kind;

    public final BaseChatRoomActivity activity;
    public final Object payload;

    public ChatRoomResultCallback(final int kind, final BaseChatRoomActivity activity, final Object payload) {
        super();
        this.kind = kind;
        this.activity = activity;
        this.payload = payload;
    }

    @Override
    public void onActivityResult(Object o) {
        // kind 0 expects an ActivityResult with a RoomBackgroundHolder payload. Any other kind
        // expects a Boolean with an androidx.activity.result.ActivityResultLauncher payload; a mismatch throws ClassCastException.
        switch (kind) {
            case 0 -> BaseChatRoomActivity.onBackgroundResult(activity, (BaseChatRoomActivity.RoomBackgroundHolder) payload, (ActivityResult)o);
            default -> BaseChatRoomActivity.onPermissionResult(activity, (androidx.activity.result.ActivityResultLauncher)payload, (Boolean)o);
        }
    }

}
