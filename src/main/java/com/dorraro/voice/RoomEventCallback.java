package com.dorraro.voice;

/**
 * Room client listener bound to one controller, created in its constructor.
 */
final class RoomEventCallback implements RoomClient.RoomListener {

    final RoomController roomController;

    RoomEventCallback(final RoomController roomController) {
        this.roomController = roomController;
    }
}
