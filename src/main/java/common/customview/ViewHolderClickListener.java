package common.customview;

import android.view.View;
import android.widget.EditText;

import androidx.lifecycle.MutableLiveData;

import com.dorraro.voice.RoomController;

/**
 * Forwards a tap to a static handler with two captured objects. The {@link #type} field selects
 * the handler:
 * <ul>
 *   <li>{@code 0} — {@link MemberListDialog.AdminListAdapter#onRemoveClick} with the admin row;</li>
 *   <li>{@code 1} — {@link MusicLocalListDialog.MusicsAdapter#onItemClick} with the music row;</li>
 *   <li>{@code 2} — {@link ChatRoomDailyDialog#onRewardVideoClick} with the dialog and a live-data
 *       holder;</li>
 *   <li>{@code 3} — {@link EditAudioMixingDialog#showMusicPreset} with the dialog and the room
 *       manager;</li>
 *   <li>any other value — {@link RoomSearchDialog#submitSearch} with the search input
 *       ({@link EditText}) and a live-data holder.</li>
 * </ul>
 */
public final class ViewHolderClickListener implements View.OnClickListener {

    public final int type;
    /**
     * host is an adapter or dialog for 0–3, but an EditText in the default branch.
     */
    public final Object host;
    public final Object item;

    public ViewHolderClickListener(int type, Object host, Object item) {
        this.type = type;
        this.host = host;
        this.item = item;
    }

    @Override
    public void onClick(View view) {
        // item is a view holder for 0 and 1, a MutableLiveData for 2 and the default, and a RoomController for 3.
        // Casts happen on tap, so a wrong pair fails only then.
        switch (type) {
        case 0:
            ((MemberListDialog.AdminListAdapter) host).onRemoveClick((MemberListDialog.ItemVH) item, view);
            break;
        case 1:
            ((MusicLocalListDialog.MusicsAdapter) host).onItemClick((MusicLocalListDialog.MusicsAdapter.MyViewHolder) item, view);
            break;
        case 2:
            ((ChatRoomDailyDialog) host).onRewardVideoClick((MutableLiveData) item, view);
            break;
        case 3:
            ((EditAudioMixingDialog) host).showMusicPreset((RoomController) item, view);
            break;
        default:
            // Any value outside 0–3 lands here.
            RoomSearchDialog.submitSearch((EditText) host, (MutableLiveData<String>) item, view);
            break;
        }
    }
}
