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
        // kind 0 adds user to a copy of the member list, skipped when the list is null or already
        // contains the user. The copy goes back through getMemberList, and the flag gets size > 1;
        // for example, 2 members give true.
        switch (kind) {
            case 0 -> {
                final RoomController.ManagerCallback callback = (RoomController.ManagerCallback) first;
                final ChatUserInfo user = (ChatUserInfo) second;
                final RoomController manager = callback.this$0;
                final ArrayList list = (ArrayList) RoomController.getMemberList(manager).e();
                if (list != null && !list.contains(user)) {
                    final ArrayList newList = new ArrayList<>(list);
                    // priority members go to the front of the list
                    if (RoomController.getPriorityMembers(manager).j(user.getId())) {
                        newList.add(0, user);
                    } else {
                        newList.add(user);
                    }
                    RoomController.getMemberList(manager).o(newList);
                    RoomController.getMultipleMembersFlag(manager).j(newList.size() > 1);
                }
            }
            // Any other kind passes a ChatRoomDetail to RoomController.onRoomInfoLoaded.
            default -> RoomController.onRoomInfoLoaded((RoomController)first, (ChatRoomDetail)second);
        }
    }

}
