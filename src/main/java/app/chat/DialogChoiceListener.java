/*
 * Routes a dialog button click by type. Type 0 passes the pressed button to the chat screen's
 * camera permission handler. Any other type shows progress on the activity and clears local data
 * on a new background thread.
 */
package app.chat;

import android.content.DialogInterface;

import androidx.fragment.app.FragmentActivity;

import com.velbetro.sayhi.ChatActivity;
import com.velbetro.sayhi.ChatDataHelper;

// Dialog click listener shared by two screens; the type picks the behavior.
public final class DialogChoiceListener implements DialogInterface.OnClickListener {
    public final int type;
    public final FragmentActivity activity;
    public DialogChoiceListener(int type, FragmentActivity activity) {
        this.type = type;
        this.activity = activity;
    }
    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        switch (type) {
            case 0:
                // The cast holds only when type 0 is built with a ChatActivity; any other activity
                // throws ClassCastException here.
                ChatActivity.handleCameraPermission((ChatActivity) activity, which);
                break;
            default:
                final FragmentActivity activity = this.activity;
                ChatDataHelper.showProgress(activity);
                new Thread(new androidx.appcompat.widget.ClearLocalDataRunnable(activity, 10)).start();
                break;
        }
    }
}
