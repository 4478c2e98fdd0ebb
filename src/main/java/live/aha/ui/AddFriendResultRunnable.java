/*
 * Shows the result of an add-friend request on the CallMatchController that owns the callback.
 * Code 0 shows the success toast and posts a UI update. Any other code is shown raw, so 3 appears
 * as "ERROR:3". Exceptions are printed and swallowed.
 */
package live.aha.ui;

import app.util.AppUtils;

public final class AddFriendResultRunnable implements Runnable {
    public final int resultCode;
    public final CallMatchController.AddFriendCallback owner;
    public AddFriendResultRunnable(CallMatchController.AddFriendCallback $o, int code) {
        owner = $o;
        resultCode = code;
    }

    @Override
    public final void run() {
        final CallMatchController $this = owner.outer;
        final int errorCode = resultCode;

        try {
            if (errorCode == 0) {
                AppUtils.showLongToast($this.activity, R.string.add_to_friend_list_succeed);
                $this.postUiUpdate();
            } else {
                AppUtils.showLongToast($this.activity, "ERROR:" + errorCode);
            }
        } catch ( Exception ignored ) {
            ignored.printStackTrace();
        }
    }

}
