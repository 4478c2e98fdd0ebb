/*
 * On click, finishes the chat room activity and then dismisses the given dialog, so a single
 * button closes both.
 */
package app.room;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.dorraro.voice.BaseChatRoomActivity;

public final class FinishDialogClickListener implements View.OnClickListener {
    public final BaseChatRoomActivity activity;
    public final AlertDialog dialog;

    public FinishDialogClickListener(BaseChatRoomActivity activity, AlertDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        activity.finish();
        dialog.dismiss();
    }
}
