package com.dorraro.voice;

/**
 * Runs on the main thread for a gift that arrives while no room screen is attached: the gift is
 * kept in the controller's recent list, and flushRecentMessages replays it (animation and gift row)
 * when a screen attaches within 5 minutes. Row: {room key, from, to, gift id, notice, time ms,
 * count}.
 */
final class GiftNoticeTask implements Runnable {
    private final RoomEventCallback callback;
    private final String roomKey;
    private final String from;
    private final String to;
    private final String giftId;
    private final String notice;
    private final int count;

    GiftNoticeTask(RoomEventCallback callback, String roomKey, String from, String to, String giftId, String notice, int count) {
        this.callback = callback;
        this.roomKey = roomKey;
        this.from = from;
        this.to = to;
        this.giftId = giftId;
        this.notice = notice;
        this.count = count;
    }

    @Override
    public void run() {
        RoomController.getRecentMessagesOf(callback.room).add(new String[]{roomKey, from, to, giftId, notice,
                String.valueOf(System.currentTimeMillis()), String.valueOf(count)});
    }
}
