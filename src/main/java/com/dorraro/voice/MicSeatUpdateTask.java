package com.dorraro.voice;

import app.chatroom2.ChatRoomManager;
import app.chatroom2.ChatRoomOption;

public final class MicSeatUpdateTask implements Runnable {
    public final RoomManager.RoomHandler owner;
    public final int seatIndex;
    public final boolean enabled;

    public MicSeatUpdateTask(RoomManager.RoomHandler roomHandler, int seatIndex, boolean enabled) {
        owner = roomHandler;
        this.seatIndex = seatIndex;
        this.enabled = enabled;
    }

    @Override
    public final void run() {
        RoomManager roomManager = owner.manager;
        ChatRoomManager messages = RoomManager.getMessages(roomManager);
        boolean enabled = this.enabled;
        // A disabled seat is stored as null, which the slot loop in RoomUpdateTask skips. An
        // enabled seat gets a new option built with true.
        ChatRoomOption chatRoomOption = enabled ? new ChatRoomOption(enabled) : null;
        int i = seatIndex;
        messages.setSlot(i, chatRoomOption);
        // The notification comes after the slot is set, so listeners read the new value.
        RoomManager.notifySeatChanged(roomManager, i);
    }
}
