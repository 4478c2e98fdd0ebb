/*
 * LiveData observer that pairs a dialog with an adapter object chosen by kind. Kind 0 hands a
 * ChatRoomDailyDialog its BonusAdapter and an int[] value, and any other kind hands a
 * MusicPresetDialog an array of MusicsAdapter and a String[][] value.
 */
package common.customview;

import androidx.fragment.app.DialogFragment;

public final class ChatRoomObserver implements androidx.lifecycle.Observer {
    // Selects which dialog handles the observed data.
    public final int kind;
    public final DialogFragment dialog;
    /**
     * Holds a single BonusAdapter for kind 0 and a MusicsAdapter array for other kinds.
     */
    public final Object adapter;

    public ChatRoomObserver(DialogFragment dialog, Object adapter, int kind) {
        this.kind = kind;
        this.dialog = dialog;
        this.adapter = adapter;
    }

    @Override // androidx.lifecycle.Observer
    public final void onChanged(Object obj) {
        int kind = this.kind;
        Object adapter = this.adapter;
        DialogFragment dialog = this.dialog;
        switch (kind) {
            case 0:
                ((ChatRoomDailyDialog) dialog).updateAfterReward((ChatRoomDailyDialog.BonusAdapter) adapter, (int[]) obj);
                return;
            default:
                ((MusicPresetDialog) dialog).onMusicListLoaded((MusicPresetDialog.MusicsAdapter[]) adapter, (String[][]) obj);
                return;
        }
    }
}
