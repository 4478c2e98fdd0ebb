/*
 * Runs one of two room-state jobs picked by kind, casting its two arguments to the types that job
 * needs: kind 0 adds a ChatUserInfo to the controller's members LiveData, and any other kind calls
 * RoomController.syncAdmins with a RoomController and a ChatRoomDetail.
 */
package com.dorraro.voice;

import java.util.ArrayList;

import app.chatroom2.ChatRoomDetail;
import app.chatroom2.ChatUserInfo;

public final class TaskRunnable implements Runnable {

    public final int kind;
    public final Object first;
    public final Object second;

    public TaskRunnable(final int kind, final Object arg1, final Object arg2) {
        super();
        this.kind = kind;
        this.first = arg1;
        this.second = arg2;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0 -> {
                final RoomEventCallback callback = (RoomEventCallback) first;
                final ChatUserInfo user = (ChatUserInfo) second;
                final RoomController manager = callback.room;
                final ArrayList list = (ArrayList) RoomController.getMembersLiveOf(manager).getValue();
                // A null value leaves nothing to extend, and a user already contained by equals is
                // skipped, so a repeat leaves both the members and the handler untouched.
                if (list != null && !list.contains(user)) {
                    final ArrayList newList = new ArrayList<>(list);
                    // priority members go to the front of the list
                    if (RoomController.getMessagesOf(manager).isCurrent(user.getUserId())) {
                        newList.add(0, user);
                    } else {
                        newList.add(user);
                    }
                    RoomController.getMembersLiveOf(manager).setValue(newList);
                    // The flag is true only with two or more members; adding the first user to an
                    // empty list passes false.
                    RoomController.getRHandlerOf(manager).onUsersChanged(newList.size() > 1);
                }
            }
            // Any other kind passes a ChatRoomDetail to RoomController.onRoomInfoLoaded.
            default -> RoomController.syncAdmins((RoomController) first, (ChatRoomDetail) second);
        }
    }

}
