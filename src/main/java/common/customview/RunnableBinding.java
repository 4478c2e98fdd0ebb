/*
 * Runnable whose kind picks the job: kind 0 dismisses the captured PopupWindow through AlertUtil,
 * and any other kind reloads a MusicPresetDialog's music list.
 */
package common.customview;

import android.widget.PopupWindow;

public final class RunnableBinding implements Runnable {
    public final int kind;
    public final Object target;

    public RunnableBinding(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        // The target is stored as Object and cast here, so it must match the kind.
        switch (this.kind) {
            case 0:
                AlertUtil.dismissPopupWindow((PopupWindow) this.target);
                return;
            default:
                ((MusicPresetDialog) this.target).loadMusicList();
                return;
        }
    }
}
