/*
 * Sets or clears one seat slot in the room's message store, then tells the controller which seat
 * index changed.
 */
package com.dorraro.voice;

import app.chatroom2.ChatRoomManager;
import app.chatroom2.ChatRoomOption;

public final class MicSeatUpdateTask implements Runnable {
    public final RoomController.RoomHandler owner;
    public final int seatIndex;
    public final boolean enabled;

    public MicSeatUpdateTask(RoomController.RoomHandler roomHandler, int seatIndex, boolean enabled) {
        owner = roomHandler;
        this.seatIndex = seatIndex;
        this.enabled = enabled;
    }

    @Override
    public final void run() {
        RoomController roomManager = owner.manager;
        ChatRoomManager messages = RoomController.getMessagesOf(roomManager);
        boolean enabled = this.enabled;
        // An enabled seat gets a new option built from true, and a disabled seat gets null.
        ChatRoomOption chatRoomOption = enabled ? new ChatRoomOption(enabled) : null;
        int i = seatIndex;
        messages.setSlot(i, chatRoomOption);
        // The change is reported only after setSlot, so whatever reacts to the notice reads the
        // slot as just written.
        RoomController.notifySeatChanged(roomManager, i);
    }
}
