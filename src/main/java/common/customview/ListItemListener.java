/*
 * One listener serves both a MusicLocalListDialog check callback and a RoomRankListDialog click
 * callback, forwarding each to the stored dialog; that dialog must be the type of the callback it
 * is registered with, or the cast throws.
 */
package common.customview;

import androidx.fragment.app.DialogFragment;

public final class ListItemListener implements MusicLocalListDialog.OnItemCheckedListener, RoomRankListDialog.OnItemClickListener {
    public final DialogFragment dialog;

    public ListItemListener(DialogFragment dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onItemChecked(boolean z, MusicLocalListDialog.MusicData musicData) {
        ((MusicLocalListDialog) this.dialog).onMusicChecked(z, musicData);
    }

    @Override
    public final void onItemClick(String str) {
        RoomRankListDialog.showUserProfile((RoomRankListDialog) this.dialog, str);
    }
}
