/*
 * Observes room events whose shape depends on index. A value of 0 expects a long array and shows
 * the ban alert through AlertUtil. Other values expect a string array whose first element is a
 * user id. When that id equals the cached current user id, a dialog is shown whose cancel and OK
 * actions go to listeners bound to the activity.
 */
package app.room;

import android.text.TextUtils;

import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.Observer;

import com.dorraro.voice.BaseChatRoomActivity;

import common.customview.AlertUtil;

import live.aha.ui.R;

public final class RoomEventObserver implements Observer {
    public final int index;
    public final BaseChatRoomActivity activity;

    public RoomEventObserver(BaseChatRoomActivity activity, int index) {
        this.index = index;
        this.activity = activity;
    }

    @Override
    public final void onChanged(Object arg) {
        if (index != 0) {
            String[] evt = (String[]) arg;
            // A null or empty array is ignored.
            if (evt != null && evt.length > 0) {
                String userId = evt[0];
                // The current user has been blocked: show a dialog that leaves the room
                if (TextUtils.equals(UserInfoCache.currentUserId, userId)) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    AlertDialog dialog = builder.setMessage(io.agora.chatroom.R.string.hint_block)
                            .setOnCancelListener(new FinishOnCancelListener2(activity))
                            .setPositiveButton(R.string.ok, new FinishOnClickListener(activity, 0))
                            .create();
                    // The dialog's window exists only after create() has run, so the background is
                    // set between create() and show().
                    dialog.getWindow().setBackgroundDrawableResource(io.agora.chatroom.R.drawable.bg_member_dialog);
                    dialog.show();
                }
            }
        } else {
            long[] evt = (long[]) arg;
            AlertUtil.alertBanEvent(activity, evt);
        }
    }
}
