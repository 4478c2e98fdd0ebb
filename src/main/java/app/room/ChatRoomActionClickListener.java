/*
 * View click listener that keeps a chat room activity and a room-list cache entry. On every click
 * it passes both to BaseChatRoomActivity.onFollowClick, and the clicked view itself is not used.
 */
package app.room;

import android.view.View;

import app.chatroom.MyRoomListRequest;

import com.dorraro.voice.BaseChatRoomActivity;

public final class ChatRoomActionClickListener implements View.OnClickListener {

    public final BaseChatRoomActivity activity;
    public final MyRoomListRequest.RoomListCache callback;

    public ChatRoomActionClickListener(BaseChatRoomActivity activity, MyRoomListRequest.RoomListCache callback) {
        this.activity = activity;
        this.callback = callback;
    }
    @Override
    public final void onClick(View v) {
        BaseChatRoomActivity.onFollowClick(activity, callback);
    }
}
