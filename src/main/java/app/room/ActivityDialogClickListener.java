/*
 * Dialog button listener that closes a BaseChatRoomActivity in one of two ways, chosen by mode.
 * Mode 0 only finishes the activity, and every other mode goes through
 * BaseChatRoomActivity.resetAndFinish. The index of the pressed button is ignored.
 */
package app.room;

import android.content.DialogInterface;

import com.dorraro.voice.BaseChatRoomActivity;

public final class ActivityDialogClickListener implements DialogInterface.OnClickListener {

    public final int mode;
    public final BaseChatRoomActivity activity;
    public ActivityDialogClickListener(BaseChatRoomActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (mode) {
            case 0:
                int none = BaseChatRoomActivity.NONE;
                activity.finish();
                break;
            default:
                BaseChatRoomActivity.resetAndFinish(activity);
                break;
        }
    }
}
