package com.dorraro.voice;

/**
 * Carries the voice engine wrapper to the join and leave tasks that the engine callbacks post to
 * its handler thread (RoomUpdateTask kind 1, RoomTimeoutTask kind 1).
 */
final class RtcOwnerHolder {
    final RoomRtcManager manager;

    RtcOwnerHolder(RoomRtcManager manager) {
        this.manager = manager;
    }
}
