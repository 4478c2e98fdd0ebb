/*
 * Runnable that hands a stored int to one of two static handlers picked by kind:
 * BaseChatRoomActivity.onSeatChanged or RoomEffectPreviewActivity.finishWithResult.
 */
package app.room;

import androidx.appcompat.app.AppCompatActivity;

import com.dorraro.voice.BaseChatRoomActivity;
import com.dorraro.voice.RoomEffectPreviewActivity;

public final class ActivityIntTask implements Runnable {

    private final int kind;
    private final int value;
    private final AppCompatActivity activity;

    public ActivityIntTask(AppCompatActivity activity, int value, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.value = value;
    }

    @Override
    public final void run() {
        // Kind 0 needs a BaseChatRoomActivity and any other kind a RoomEffectPreviewActivity; a
        // mismatched activity fails the cast when run.
        switch (kind) {
            case 0: BaseChatRoomActivity.onSeatChanged((BaseChatRoomActivity) activity, value); break;
            default: RoomEffectPreviewActivity.finishWithResult((RoomEffectPreviewActivity) activity, value); break;
        }
    }
}
