package com.dorraro.voice;

import android.text.TextUtils;

import app.chatroom2.ChatRoomDetail;

// Runnable that updates the room's expiry time reported with a gift.
public final class GiftExpiryTask implements Runnable {

    /**
     * Compared against the room detail's key, not a user id. The gift event passes its "k" value
     * here.
     */
    public final String userId;
    public final long expireTime;
    public final RoomEventCallback manager;

    // Constructor to initialize the callback, key, and expiry time.
    public GiftExpiryTask(RoomEventCallback m, String id, long time) {
        manager    = m;
        userId     = id;
        expireTime= time;
    }

    @Override
    public final void run() {
        // in ui thread
        RoomController r = manager.room;
        ChatRoomDetail roomDetail = (ChatRoomDetail) RoomController.getRoomInfoLiveOf(r).getValue(); // Get the current room detail from the LiveData.
        if (roomDetail != null) {
            // If the room detail exists and matches the provided key,
            //update the expiry time and update the LiveData.
            if (TextUtils.equals(userId, roomDetail.key)) {
                roomDetail.expireTime = expireTime;
                // The same detail object is set again after the in-place change, so observers are
                // notified. Details with another key are left untouched.
                RoomController.getRoomInfoLiveOf(r).setValue(roomDetail);
            }
        }
    }
}
