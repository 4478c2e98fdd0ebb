/*
 * Runnable that runs one of three no-argument actions picked by kind: refreshing messages,
 * retrying room entry, or pausing the AudioMixer.
 */
package app.room;

import com.dorraro.voice.BaseChatRoomActivity;
import com.dorraro.voice.RoomRtcManager;

public final class RoomActionTask implements Runnable {

    private final int kind;
    private final Object target;

    public RoomActionTask(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        // Kinds 0 and 1 need a BaseChatRoomActivity target; any other kind needs an AudioMixer.
        switch (kind) {
            case 0: BaseChatRoomActivity.refreshMessages((BaseChatRoomActivity) target); break;
            case 1: BaseChatRoomActivity.retryEnter((BaseChatRoomActivity) target); break;
            default: RoomRtcManager.AudioMixer.pauseMixing((RoomRtcManager.AudioMixer) target); break;
        }
    }
}
