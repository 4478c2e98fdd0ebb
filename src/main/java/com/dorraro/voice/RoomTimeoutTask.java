/*
 * Posted task with three kinds. Kind 0 takes the current user off the room and appends a notice
 * that the room was empty. Kind 1 marks the RTC manager as neither joined nor joining. Any other
 * kind tells the audio mixer that its start is ready.
 */
package com.dorraro.voice;

import android.content.res.Resources;

import app.chatroom2.ChatRoomMember;

import app.room.NoOpUpdateListener;
import app.room.UserInfoCache;

import io.agora.chatroom.R;

public final class RoomTimeoutTask implements Runnable {
    public final int kind;
    public final Object target;

    public RoomTimeoutTask(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0: {
                RoomController.RoomHandler handler = (RoomController.RoomHandler) target;
                String userId = UserInfoCache.currentUserId;
                NoOpUpdateListener listener = new NoOpUpdateListener();
                RoomController roomManager = handler.manager;
                // The kick is requested before the notice, and the notice does not wait for any
                // reply to it.
                roomManager.kickUser(listener, userId);
                // Fallback text when the resource is missing.
                String str = "No one in the room. You were taken off the mic automatically.";
                try {
                    // A missing resource keeps the fallback text above. Either way, kind 0 always
                    // adds a notice.
                    str = RoomController.getContextOf(roomManager).getString(R.string.off_mic_timeout);
                } catch (Resources.NotFoundException e) {}
                ChatRoomMember member = new ChatRoomMember(4, str, "10003");
                // The second argument is true only when a view is attached, and the screen refresh
                // below uses the same condition.
                RoomController.getMessagesOf(roomManager).addItem(member, RoomController.getViewOf(roomManager) != null);
                if (RoomController.getViewOf(roomManager) != null) {
                    ((BaseChatRoomActivity) RoomController.getViewOf(roomManager)).onMessagesChanged();
                    return;
                }
                return;
            }
            case 1: {
                RtcOwnerHolder holder = (RtcOwnerHolder) target;
                RoomRtcManager manager = holder.manager;
                // Both flags are cleared together. RoomUpdateTask kind 1 instead sets joined to
                // true and clears joining.
                manager.joined = false;
                manager.joining = false;
                return;
            }
            default: {
                RoomRtcManager.AudioMixer.onStartReady((RoomRtcManager.AudioMixer) target);
                return;
            }
        }
    }
}
