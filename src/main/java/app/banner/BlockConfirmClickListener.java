/*
 * Confirms a block. A click asks FriendManager to block the profile's user and dismisses the
 * dialog right away. When the block callback fires, it posts a runnable to the UI thread that
 * shows a success toast and finishes the activity.
 */
package app.banner;

import android.app.Activity;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import call.UpdateCallback;
import app.effect.UserProfile;

import com.velbetro.sayhi.FriendManager;

final class BlockConfirmClickListener implements View.OnClickListener {
    final Activity activity;
    final UserProfile profile;
    final AlertDialog dialog;
    BlockConfirmClickListener(Activity activity, UserProfile profile, AlertDialog dialog) {
        this.activity = activity;
        this.profile = profile;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {

        final FriendManager friendManager = FriendManager.getInstance();
        final String peerId = profile.userId;
        UpdateCallback fetchProfileFuture = new UpdateCallback() {

            @Override
            public void onUpdate(int operation, Object result) {
                // 回到主线程提示成功并关闭页面
                activity.runOnUiThread(new PostActionRunnable(activity, 0));
            }
        };
        FriendManager.blockUser(activity, peerId, true, fetchProfileFuture);
        dialog.dismiss();
    }
}
