/*
 * Click listener that acts by kind: kind 0 passes the click to ChatRoomDailyDialog.onCloseClick,
 * and any other kind opens a volume editor from an EditAudioMixingDialog.
 */
package common.customview;

import android.view.View;

import androidx.fragment.app.DialogFragment;

public final class DialogClickListener2 implements View.OnClickListener {
    // Selects which dialog handles the click.
    public final int kind;
    public final DialogFragment dialog;

    public DialogClickListener2(DialogFragment dialog, int kind) {
        this.kind = kind;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        int kind = this.kind;
        DialogFragment dialog = this.dialog;
        switch (kind) {
            case 0:
                ((ChatRoomDailyDialog) dialog).onCloseClick(view);
                return;
            default:
                // Each click shows a fresh EditMixingVolumeDialog tagged editvolume in the mixing
                // dialog's own fragment manager, so it is a sibling of that dialog, not a child.
                new EditAudioMixingDialog.EditMixingVolumeDialog().show(((EditAudioMixingDialog) dialog).getParentFragmentManager(), "editvolume");
                return;
        }
    }
}
