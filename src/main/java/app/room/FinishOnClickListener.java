/*
 * Dialog button listener that finishes the BaseChatRoomActivity for any pressed button; the which
 * argument is never checked.
 */
package app.room;

import android.content.DialogInterface;

import com.dorraro.voice.BaseChatRoomActivity;

public final class FinishOnClickListener implements DialogInterface.OnClickListener {

    private final BaseChatRoomActivity activity;
    private final int kind;

    public FinishOnClickListener(BaseChatRoomActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (kind) {
            case 0: {
                final int none = BaseChatRoomActivity.NONE;
                // finish only asks for the activity to close; it is torn down after this handler
                // returns.
                activity.finish();
                break;
            }
            default: {
                final int none = BaseChatRoomActivity.NONE;
                activity.finish();
                break;
            }
        }
    }
}
