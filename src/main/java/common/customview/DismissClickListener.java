package common.customview;

import android.view.View;

/**
 * Forwards a tap to the wrapped object. The {@link #type} field selects the handler:
 * <ul>
 *   <li>{@code 0} — {@link RoomRankListDialog.RankListAdapter#onFirstItemClick};</li>
 *   <li>{@code 1} — {@link BlockUserListDialog#onCloseClick};</li>
 *   <li>{@code 2} — {@link ChatRoomDailyDialog#onGetRewardClick};</li>
 *   <li>{@code 3} — {@link MusicPresetDialog#onOkButtonClick};</li>
 *   <li>any other value — {@link RoomReportAbuseDialog#dismissDialog}.</li>
 * </ul>
 */
public final class DismissClickListener implements View.OnClickListener {

    public final int type;
    /**
     * The class of host depends on type: RankListAdapter, BlockUserListDialog,
     * ChatRoomDailyDialog, MusicPresetDialog for 0–3, and RoomReportAbuseDialog otherwise.
     */
    public final Object host;

    public DismissClickListener(Object host, int type) {
        this.type = type;
        this.host = host;
    }

    @Override
    public void onClick(View view) {
        // A host of the wrong class throws ClassCastException only when the view is tapped. Type 4
        // and any value outside 0–3 go to the default.
        switch (type) {
        case 0:
            RoomRankListDialog.RankListAdapter.onFirstItemClick((RoomRankListDialog.RankListAdapter) host, view);
            break;
        case 1:
            BlockUserListDialog.onCloseClick((BlockUserListDialog) host, view);
            break;
        case 2:
            ((ChatRoomDailyDialog) host).onGetRewardClick(view);
            break;
        case 3:
            ((MusicPresetDialog) host).onOkButtonClick(view);
            break;
        default:
            ((RoomReportAbuseDialog) host).dismissDialog(view);
            break;
        }
    }
}
