package common.customview;

import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;

/**
 * Passes each delivered value, together with the captured object, to a static handler.
 * The {@link #type} field selects the handler:
 * <ul>
 *   <li>{@code 0} — {@link MemberListDialog#updateAdminList};</li>
 *   <li>{@code 1} — {@link MemberListDialog#removeMemberById};</li>
 *   <li>any other value — {@link ChatRoomDailyDialog#showDialogIfRewardAvailable}.</li>
 * </ul>
 */
public final class PagerDataObserver implements androidx.lifecycle.Observer {

    public final int type;
    public final Object host;

    public PagerDataObserver(Object host, int type) {
        this.type = type;
        this.host = host;
    }

    @Override
    public void onChanged(Object data) {
        // Each delivered value is cast per type: ArrayList for 0, String for 1, int[] otherwise. A
        // value of another class throws ClassCastException.
        switch (type) {
        case 0:
            ((MemberListDialog.PagerAdapter) host).mAdminAdapter.updateData((ArrayList) data);
            break;
        case 1:
            MemberListDialog.onUserChanged((MemberListDialog.PagerAdapter) host, (String) data);
            break;
        default:
            // The default branch expects an activity as host, not a pager adapter.
            ChatRoomDailyDialog.showDialogIfRewardAvailable((FragmentActivity) host, (int[]) data);
            break;
        }
    }
}
