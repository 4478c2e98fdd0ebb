/*
 * Update callback that forwards each result code and payload, with the string captured at
 * construction, to the edit dialog's postResultOnUiThread.
 */
package common.customview;

import call.UpdateCallback;

public final class UpdateBinding2 implements UpdateCallback {
    public final ChatRoomEditDialog dialog;
    public final String key;

    public UpdateBinding2(ChatRoomEditDialog chatRoomEditDialog, String str) {
        this.dialog = chatRoomEditDialog;
        this.key = str;
    }

    @Override
    public final void onUpdate(int i, Object obj) {
        (this.dialog).postResultOnUiThread(this.key, i, obj);
    }
}
