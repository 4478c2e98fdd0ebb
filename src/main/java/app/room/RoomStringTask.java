/*
 * Runnable that hands a string to BaseChatRoomActivity.onUserEnter for kind 0, or to
 * updateSeatUser for any other kind.
 */
package app.room;

import com.dorraro.voice.BaseChatRoomActivity;

public final class RoomStringTask implements Runnable {

    private final int kind;
    private final BaseChatRoomActivity activity;
    private final String text;

    public RoomStringTask(int kind, BaseChatRoomActivity activity, String text) {
        this.kind = kind;
        this.activity = activity;
        this.text = text;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0: BaseChatRoomActivity.onUserEnter(activity, text); break;
            default: BaseChatRoomActivity.updateSeatUser(activity, text); break;
        }
    }
}
