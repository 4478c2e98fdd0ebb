package com.dorraro.voice;

import java.util.ArrayList;

import app.chatroom2.ChatUserInfo;

/**
 * Publishes a copy of the member list that also contains the given user.
 */
public final class RoomMemberAddTask implements Runnable {
    public final RoomEventCallback owner;
    public final String memberId;
    public final String memberName;
    public final String memberAvatar;
    public final int memberType;

    public RoomMemberAddTask(RoomEventCallback callback, String memberId, String memberName, String memberAvatar, int memberType) {
        owner = callback;
        this.memberId = memberId;
        this.memberName = memberName;
        this.memberAvatar = memberAvatar;
        this.memberType = memberType;
    }

    @Override
    public final void run() {
        RoomEventCallback callback = owner;
        ChatUserInfo chatUserInfo = new ChatUserInfo(memberType, memberId, memberName, memberAvatar);
        RoomController roomManager = callback.room;
        ArrayList arrayList = (ArrayList) RoomController.getMembersLiveOf(roomManager).getValue();
        // A null list means nothing has been published yet, so nothing changes.
        if (arrayList != null) {
            // The change is made on a copy and the copy is published, so the list already
            // published is never modified. add appends the new member at the end.
            ArrayList arrayList2 = new ArrayList(arrayList);
            arrayList2.add(chatUserInfo);
            RoomController.getMembersLiveOf(roomManager).setValue(arrayList2);
            RoomController.getRHandlerOf(roomManager).onUsersChanged(arrayList2.size() > 1);
        }
    }
}
