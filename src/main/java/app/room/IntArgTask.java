/*
 * Runnable that passes a stored int to one of two handlers picked by kind:
 * BaseChatRoomListActivity.enterRoom, or an AudioMixer state-change handler.
 */
package app.room;

import com.dorraro.voice.BaseChatRoomListActivity;
import com.dorraro.voice.RoomRtcManager;

public final class IntArgTask implements Runnable {

    private final int value;
    private final Object target;
    private final int kind;

    public IntArgTask(int value, int kind, Object target) {
        this.kind = kind;
        this.target = target;
        this.value = value;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0: BaseChatRoomListActivity.enterRoom((BaseChatRoomListActivity) target, value); break;
            // Any non-zero kind needs an AudioMixer target, and the third argument passed here is
            // always 0.
            default: RoomRtcManager.AudioMixer.onMixingStateChanged((RoomRtcManager.AudioMixer) target, value, 0); break;
        }
    }
}
