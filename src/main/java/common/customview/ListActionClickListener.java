package common.customview;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.dorraro.voice.RoomController;

/**
 * Forwards a tap to a static handler with two captured objects. The {@link #type} field selects
 * the handler:
 * <ul>
 *   <li>{@code 0} — {@link MemberListDialog.FollowListAdapter#onRemoveClick} with a follower row
 *       and its view holder;</li>
 *   <li>{@code 1} — {@link MusicPresetDialog.MusicsAdapter#onItemClick} with a music row and its
 *       view holder;</li>
 *   <li>{@code 2} — {@link RoomRankListDialog.RankListAdapter#onPositionItemClick} with a rank row
 *       and its view holder;</li>
 *   <li>{@code 3} — {@link ChatroomManageDialog#onChangeEffectClick} with the dialog and an
 *       {@link AlertDialog};</li>
 *   <li>any other value — {@link EditAudioMixingDialog#togglePause} with the dialog and the room
 *       manager.</li>
 * </ul>
 */
public final class ListActionClickListener implements View.OnClickListener {

    public final int type;
    /**
     * Held as Object: an adapter for 0–2, a ChatroomManageDialog for 3, an EditAudioMixingDialog
     * otherwise.
     */
    public final Object host;
    /**
     * Must match host: the row's view holder for 0–2, an AlertDialog for 3, a RoomController
     * otherwise.
     */
    public final Object item;

    public ListActionClickListener(int type, Object host, Object item) {
        this.type = type;
        this.host = host;
        this.item = item;
    }

    @Override
    public void onClick(View view) {
        // Casts run on tap, so a host or item of the wrong class throws ClassCastException only
        // then. Any value outside 0–3 goes to togglePause.
        switch (type) {
        case 0:
            ((MemberListDialog.FollowListAdapter) host).onRemoveClick((MemberListDialog.ItemVH) item, view);
            break;
        case 1:
            ((MusicPresetDialog.MusicsAdapter) host).onItemClick((MusicPresetDialog.MusicsAdapter.musicViewHolder) item, view);
            break;
        case 2:
            RoomRankListDialog.RankListAdapter.onPositionItemClick((RoomRankListDialog.RankListAdapter) host,
                    (RoomRankListDialog.RankItemVH) item, view);
            break;
        case 3:
            ((ChatroomManageDialog) host).onChangeEffectClick((AlertDialog) item, view);
            break;
        default:
            ((EditAudioMixingDialog) host).togglePause((RoomController) item, view);
            break;
        }
    }
}
