/*
 * Update callback that routes a result code and payload by kind. Kind 0 hands them, with the
 * captured MutableLiveData, to ChatRoomDailyDialog.onDailyProgressResult; any other kind passes
 * them to onRoomUpdated.
 */
package common.customview;

import androidx.lifecycle.MutableLiveData;

import call.UpdateCallback;

public final class ClickBinding implements UpdateCallback {
    public final int kind;
    public final Object target;

    public ClickBinding(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onUpdate(int i, Object obj) {
        switch (this.kind) {
            case 0:
                ChatRoomDailyDialog.onDailyProgressResult((MutableLiveData) this.target, i, obj);
                return;
            default:
                // getActivity is read when the callback fires, and the cast needs that activity to
                // be a BaseChatRoomActivity.
                com.dorraro.voice.BaseChatRoomActivity.onRoomUpdated(i, (com.dorraro.voice.BaseChatRoomActivity) ((ChatroomManageDialog) this.target).getActivity(), obj);
                return;
        }
    }
}
