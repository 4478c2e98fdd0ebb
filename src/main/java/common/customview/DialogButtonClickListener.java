package common.customview;

import android.view.View;

import com.dorraro.voice.RoomController;

/**
 * Forwards a tap to the wrapped object. The {@link #type} field selects the handler:
 * <ul>
 *   <li>{@code 0} — {@link ChatroomManageDialog#onEditAnnouncementClick};</li>
 *   <li>{@code 1} — the room mixer's release (stops the music);</li>
 *   <li>{@code 2} — {@link MusicLocalListDialog#onConfirmClick};</li>
 *   <li>any other value — {@link RoomSearchDialog#dismiss}.</li>
 * </ul>
 */
public final class DialogButtonClickListener implements View.OnClickListener {

    public final int type;
    public final Object host;

    public DialogButtonClickListener(Object host, int type) {
        this.type = type;
        this.host = host;
    }

    @Override
    public void onClick(View view) {
        // Each case casts host to its own class, and a mismatched host throws ClassCastException
        // on tap. Values outside 0–2 take the default.
        switch (type) {
        case 0:
            ((ChatroomManageDialog) host).onEditAnnouncementClick(view);
            break;
        case 1:
            // Here host must be a RoomController, not a dialog.
            ((RoomController) host).getRtcManager().getMixer().release();
            break;
        case 2:
            ((MusicLocalListDialog) host).onConfirmClick(view);
            break;
        default:
            ((RoomSearchDialog) host).dismiss();
            break;
        }
    }
}
