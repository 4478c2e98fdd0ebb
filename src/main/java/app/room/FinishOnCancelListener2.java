/*
 * Cancel listener that finishes the chat-room activity when the dialog is cancelled, for example
 * by the back key or a touch outside a cancelable dialog.
 */
package app.room;

import android.content.DialogInterface;

import com.dorraro.voice.BaseChatRoomActivity;

public final class FinishOnCancelListener2 implements DialogInterface.OnCancelListener {
    private final BaseChatRoomActivity activity;

    public FinishOnCancelListener2(BaseChatRoomActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        final int none = BaseChatRoomActivity.NONE;
        activity.finish();
    }
}
