/*
 * Listener for room client events, holding the RoomController that creates it.
 */
package com.dorraro.voice;

final class RoomEventCallback implements RoomClient.RoomListener {

    final RoomController room;

    RoomEventCallback(final RoomController roomController) {
        this.room = roomController;
    }
}
