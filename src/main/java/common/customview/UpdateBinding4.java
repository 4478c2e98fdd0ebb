/*
 * Update callback that forwards each result, with the enable flag fixed at construction, to
 * ChatroomManageDialog.onPasswordSetResult, so the handler gets the requested flag beside the
 * outcome.
 */
package common.customview;

import call.UpdateCallback;

public final class UpdateBinding4 implements UpdateCallback {
    public final boolean enable;
    public final ChatroomManageDialog dialog;

    public UpdateBinding4(ChatroomManageDialog chatroomManageDialog, boolean enable) {
        this.dialog = chatroomManageDialog;
        this.enable = enable;
    }

    @Override
    public final void onUpdate(int i, Object obj) {
        (this.dialog).onPasswordSetResult(this.enable, i, obj);
    }
}
