package common.customview;

import android.view.View;

/**
 * Forwards a tap to the wrapped object. The {@link #type} field selects the handler:
 * <ul>
 *   <li>{@code 0} — {@link ChatroomManageDialog#onCloseClick};</li>
 *   <li>{@code 1} — {@link ChatroomManageDialog#onBlockListClick};</li>
 *   <li>any other value — {@link RoomRankListDialog.RankListAdapter#onSecondItemClick}.</li>
 * </ul>
 */
public final class DialogClickListener implements View.OnClickListener {

    public final int type;
    /**
     * Held as Object because its class depends on type: ChatroomManageDialog for 0 and 1,
     * RankListAdapter otherwise.
     */
    public final Object host;

    public DialogClickListener(Object host, int type) {
        this.type = type;
        this.host = host;
    }

    @Override
    public void onClick(View view) {
        // A host of the wrong class for its type fails with ClassCastException on tap, not at
        // construction.
        switch (type) {
        case 0:
            ((ChatroomManageDialog) host).onCloseClick(view);
            break;
        case 1:
            ((ChatroomManageDialog) host).onBlockListClick(view);
            break;
        default:
            RoomRankListDialog.RankListAdapter.onSecondItemClick((RoomRankListDialog.RankListAdapter) host, view);
            break;
        }
    }
}
