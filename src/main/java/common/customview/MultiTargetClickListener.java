package common.customview;

import android.view.View;

/**
 * Forwards a tap to the wrapped object. The {@link #type} field selects the handler:
 * <ul>
 *   <li>{@code 0} — {@link RoomRankListDialog.RankListAdapter#onThirdItemClick};</li>
 *   <li>{@code 1} — {@link ChatroomManageDialog#onEditNameClick};</li>
 *   <li>{@code 2} — {@link MemberListDialog#dismiss};</li>
 *   <li>{@code 3} — {@link MusicLocalListDialog#cancelDialog};</li>
 *   <li>{@code 4} — {@link RoomRankListDialog#onCloseClick};</li>
 *   <li>any other value — {@link UserProfileDialog#dismissAllowingStateLoss}.</li>
 * </ul>
 */
public final class MultiTargetClickListener implements View.OnClickListener {

    public final int type;
    /**
     * Its class must match type: RankListAdapter, ChatroomManageDialog, MemberListDialog,
     * MusicLocalListDialog, RoomRankListDialog for 0–4, and UserProfileDialog otherwise.
     */
    public final Object host;

    public MultiTargetClickListener(Object host, int type) {
        this.type = type;
        this.host = host;
    }

    @Override
    public void onClick(View view) {
        // Any value outside 0–4, negatives included, reaches UserProfileDialog.onCloseClick. A
        // host of another class throws ClassCastException there.
        switch (type) {
        case 0:
            RoomRankListDialog.RankListAdapter.onThirdItemClick((RoomRankListDialog.RankListAdapter) host, view);
            break;
        case 1:
            ((ChatroomManageDialog) host).onEditNameClick(view);
            break;
        case 2:
            ((MemberListDialog) host).dismiss();
            break;
        case 3:
            ((MusicLocalListDialog) host).cancelDialog(view);
            break;
        case 4:
            ((RoomRankListDialog) host).onCloseClick(view);
            break;
        default:
            ((UserProfileDialog) host).dismissAllowingStateLoss();
            break;
        }
    }
}
