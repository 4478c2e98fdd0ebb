package common.customview;

import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

/**
 * Forwards a tap to the wrapped object together with a second captured object.
 * The {@link #type} field selects the handler:
 * <ul>
 *   <li>{@code 0} — {@link BlockUserListDialog.BlockListAdapter#onItemViewClick} with a block-list row;</li>
 *   <li>{@code 1} — {@link ChatRoomDailyDialog.BonusAdapter#handleItemClick} with a bonus row;</li>
 *   <li>{@code 2} — {@link GiftHistoryDialog.GiftListAdapter#onItemViewClicked} with a gift row;</li>
 *   <li>{@code 3} — {@link MemberListDialog.FollowListAdapter#onItemClick} with a follow row;</li>
 *   <li>{@code 4} — {@link ChatroomManageDialog#onChangeBackgroundClick} with the dialog and an
 *       {@link AlertDialog};</li>
 *   <li>any other value — {@link RoomReportAbuseDialog#submitReport} with the dialog and an
 *       {@link EditText}.</li>
 * </ul>
 */
public final class SubmitClickListener implements View.OnClickListener {

    public final int type;
    /**
     * first is the adapter or dialog. second is the row's view holder, an AlertDialog or an
     * EditText, depending on type.
     */
    public final Object first;
    public final Object second;

    /**
     * Both objects must match the pair for the chosen type. Each is cast on tap, so a mismatch
     * surfaces only then.
     */
    public SubmitClickListener(int type, Object first, Object second) {
        this.type = type;
        this.first = first;
        this.second = second;
    }

    @Override
    public void onClick(View view) {
        // Types 0–3 pair an adapter with its view holder; 4 and the default pass a dialog with a
        // widget.
        switch (type) {
        case 0:
            ((BlockUserListDialog.BlockListAdapter) first).onItemViewClick((BlockUserListDialog.ItemVH) second, view);
            break;
        case 1:
            ((ChatRoomDailyDialog.BonusAdapter) first).handleItemClick((ChatRoomDailyDialog.BonusVH) second, view);
            break;
        case 2:
            ((GiftHistoryDialog.GiftListAdapter) first).onItemViewClicked((GiftHistoryDialog.GiftListVH) second, view);
            break;
        case 3:
            ((MemberListDialog.FollowListAdapter) first).onItemClick((MemberListDialog.ItemVH) second, view);
            break;
        case 4:
            ((ChatroomManageDialog) first).onChangeBackgroundClick((AlertDialog) second, view);
            break;
        default:
            ((RoomReportAbuseDialog) first).submitReport((EditText) second, view);
            break;
        }
    }
}
