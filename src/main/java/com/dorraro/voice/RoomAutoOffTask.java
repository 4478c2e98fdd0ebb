/*
 * Posted task with two kinds. Kind 0 takes the current user off through the room controller and
 * appends an automatic off-mic timeout notice to the room's messages. It also refreshes the room
 * screen when a view is attached. Any other kind clears the background of a SwipeRefreshLayout.
 */
package com.dorraro.voice;

import android.content.res.Resources;
import android.view.View;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.chatroom2.ChatRoomMember;

import app.room.SilentUpdateListener;
import app.room.UserInfoCache;

import io.agora.chatroom.R;

public final class RoomAutoOffTask implements Runnable {
    public final int kind;
    public final Object target;

    public RoomAutoOffTask(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0: {
                RoomController.RoomHandler handler = (RoomController.RoomHandler) target;
                String userId = UserInfoCache.currentUserId;
                SilentUpdateListener listener = new SilentUpdateListener(0);
                RoomController roomManager = handler.manager;
                // The kick is requested before the notice is built, so a missing string resource
                // still leaves the kick sent.
                roomManager.kickUser(listener, userId);
                // If the string resource is missing, NotFoundException skips the notice silently.
                try {
                    // The notice uses the same type 4 and sender "10003" as the other room notices
                    // in these tasks.
                    ChatRoomMember member = new ChatRoomMember(4, RoomController.getContextOf(roomManager).getString(R.string.off_mic_timeout_auto_off), "10003");
                    // The second argument is true only when a view is attached, and the screen is
                    // asked to redraw under the same condition.
                    RoomController.getMessagesOf(roomManager).addItem(member, RoomController.getViewOf(roomManager) != null);
                    if (RoomController.getViewOf(roomManager) != null) {
                        ((BaseChatRoomActivity) RoomController.getViewOf(roomManager)).onMessagesChanged();
                    }
                } catch (Resources.NotFoundException e) {}
                return;
            }
            default: {
                View view = (SwipeRefreshLayout) target;
                int pageArg = BaseChatRoomListActivity.RoomListFragment.PAGE_ARG_DEFAULT;
                // Color 0 is fully transparent in Android's ARGB ints, so the background shows
                // through.
                view.setBackgroundColor(0);
                return;
            }
        }
    }
}
