/*
 * View click listener that stores at construction what BaseChatRoomActivity.confirmUnfollow takes:
 * the activity, a flag, a room-list cache entry and an AlertDialog. On each click it hands all
 * four over unchanged. The clicked view is ignored, so the same listener works on any button.
 */
package app.room;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import app.chatroom.MyRoomListRequest;

import com.dorraro.voice.BaseChatRoomActivity;

public final class ChatRoomConfirmClickListener implements View.OnClickListener {

    public final BaseChatRoomActivity activity;
    public final boolean flag;
    public final MyRoomListRequest.RoomListCache callback;
    public final AlertDialog dialog;

    public ChatRoomConfirmClickListener(BaseChatRoomActivity activity, boolean flag, MyRoomListRequest.RoomListCache callback, AlertDialog dialog) {
        this.activity = activity;
        this.flag = flag;
        this.callback = callback;
        this.dialog = dialog;
    }
    @Override
    public final void onClick(View v) {
        BaseChatRoomActivity.confirmUnfollow(activity,
                flag, callback, dialog);
    }
}
