package app.room;

import android.app.Activity;

import com.dorraro.voice.RewardedVideoHelper;
import com.dorraro.voice.RoomController;

import call.UpdateCallback;

/**
 * Result callback that sends status to one of two handlers, chosen by kind.
 */
public final class DualActionUpdateListener implements UpdateCallback {

    private final Object first;
    private final Object second;
    private final int kind;

    public DualActionUpdateListener(int kind, Object first, Object second) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    @Override
    public final void onUpdate(int status, Object data) {
        switch (kind) {
            // Kind 0 needs a RoomController and a String and passes no data. Any other kind needs a
            // RewardedVideoHelper and an Activity and also gets data.
            case 0: RoomController.onLeaveSeatResult((RoomController) first, (String) second, status); break;
            default: RewardedVideoHelper.onRewardedAdResult((RewardedVideoHelper) first, (Activity) second, status, data); break;
        }
    }
}
