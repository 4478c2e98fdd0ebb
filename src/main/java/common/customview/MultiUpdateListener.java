package common.customview;

import androidx.lifecycle.MutableLiveData;

import call.UpdateCallback;

import java.util.ArrayList;

/**
 * Forwards an update result together with two captured references. The {@link #type} field
 * selects the handler:
 * <ul>
 *   <li>{@code 0} — {@link BlockUserListDialog#loadUserInfos} with a list and a live-data holder;</li>
 *   <li>{@code 1} — {@link BlockUserListDialog#onUserUnblocked} with the dialog and an id array;</li>
 *   <li>any other value — {@link ChatroomManageDialog#onUserProfileResult} with the dialog and a list.</li>
 * </ul>
 */
public final class MultiUpdateListener implements UpdateCallback {

    public final int type;
    public final Object first;
    public final Object second;

    public MultiUpdateListener(int type, Object first, Object second) {
        this.type = type;
        this.first = first;
        this.second = second;
    }

    @Override
    public void onUpdate(int status, Object response) {
        switch (type) {
        case 0:
            // What each field holds depends on the branch: here first is the list and second the
            // live-data holder.
            BlockUserListDialog.loadUserInfos((ArrayList) first, (MutableLiveData) second, status, response);
            break;
        case 1:
            ((BlockUserListDialog) first).onUserUnblocked((String[]) second, status, response);
            break;
        default:
            // The default branch reverses the roles: second is the dialog and first the list,
            // matching the two-argument constructor.
            ((ChatroomManageDialog) second).onUserProfileResult((ArrayList) first, status, response);
            break;
        }
    }

    /**
     * Fixes type at 2, which no case names, so this instance always takes the default branch.
     */
    public MultiUpdateListener(ChatroomManageDialog second, ArrayList first) {
        type = 2;
        this.second = second;
        this.first = first;
    }
}
