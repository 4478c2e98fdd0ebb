/*
 * Click listener whose action is chosen by kind, with target cast to the matching type. Kind 0
 * opens the room search dialog for a BaseChatRoomListActivity, and kind 1 dismisses a
 * PointsHintDialogFragment. Any other kind calls RoomEffectPreviewActivity.confirmSelection. A
 * mismatched target throws ClassCastException.
 */
package app.room;

import android.view.View;

import com.dorraro.voice.BaseChatRoomListActivity;
import com.dorraro.voice.RoomEffectPreviewActivity;

import common.customview.RoomSearchDialog;

public final class MultiActionClickListener implements View.OnClickListener {

    public final int kind;
    public final Object target;

    public MultiActionClickListener(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onClick(View v) {
        switch (kind) {
            case 0:
                BaseChatRoomListActivity activity = (BaseChatRoomListActivity) target;
                int tab = BaseChatRoomListActivity.defaultTab;
                RoomSearchDialog.showDialog(activity);
                break;
            case 1:
                final PointsHintDialogFragment dialog =
                        (PointsHintDialogFragment) target;
                int mode = PointsHintDialogFragment.MODE_DEFAULT;
                // dismiss commits a fragment transaction, which throws if the activity has already
                // saved its state; such a failure is only printed.
                try {
                    dialog.dismiss();
                } catch (Exception _e) {
                    _e.printStackTrace();
                }
                break;
            default:
                RoomEffectPreviewActivity.confirmSelection(
                        (RoomEffectPreviewActivity) target);
                break;
        }
    }
}
