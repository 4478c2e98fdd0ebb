/*
 * Forwards a click to BaseChatRoomActivity.exitRoom, passing the room activity and the dialog
 * captured when the listener was built.
 */
package app.room;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.dorraro.voice.BaseChatRoomActivity;

public final class DialogDismissClickListener implements View.OnClickListener {
    public final BaseChatRoomActivity activity;
    public final AlertDialog dialog;

    public DialogDismissClickListener(BaseChatRoomActivity activity, AlertDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        BaseChatRoomActivity.exitRoom(activity, dialog);
    }
}
