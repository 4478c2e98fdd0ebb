/*
 * Forwards a click to BaseChatRoomActivity.shareToBuddy, passing the activity and the dialog
 * captured at construction so the handler can act on that dialog.
 */
package app.room;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.dorraro.voice.BaseChatRoomActivity;

public final class DialogClickListener implements View.OnClickListener {
    public final BaseChatRoomActivity activity;
    public final AlertDialog dialog;

    public DialogClickListener(BaseChatRoomActivity activity, AlertDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        BaseChatRoomActivity.shareToBuddy(activity, dialog);
    }
}
