/*
 * Click listener for a MusicPresetDialog: kind 0 passes the clicked view to onCloseClick, and any
 * other kind passes it to onClearButtonClick.
 */
package common.customview;

import android.view.View;

public final class ClickBinding3 implements View.OnClickListener {
    public final int kind;
    public final MusicPresetDialog dialog;

    public ClickBinding3(MusicPresetDialog musicPresetDialog, int kind) {
        this.kind = kind;
        this.dialog = musicPresetDialog;
    }

    @Override
    public final void onClick(View view) {
        // The kind is fixed at construction, so one instance always triggers the same handler.
        switch (this.kind) {
            case 0:
                (this.dialog).onCloseClick(view);
                return;
            default:
                (this.dialog).onClearButtonClick(view);
                return;
        }
    }
}
