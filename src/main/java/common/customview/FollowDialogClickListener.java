package common.customview;

import android.content.DialogInterface;

import app.chatroom2.ChatUserInfo;

/**
 * Forwards a dialog button press to a static handler with two captured objects.
 * The {@link #type} field selects the handler:
 * <ul>
 *   <li>{@code 0} — {@link MemberListDialog.FollowListAdapter#onConfirmRemove} with the adapter and a
 *       {@link ChatUserInfo};</li>
 *   <li>any other value — {@link BlockUserListDialog#onUnblockConfirmed} with the dialog and an id
 *       array.</li>
 * </ul>
 */
public final class FollowDialogClickListener implements DialogInterface.OnClickListener {

    public final int type;
    public final Object host;
    public final Object item;

    /**
     * type comes first, then host and item. item is a ChatUserInfo for 0 and a String array
     * otherwise.
     */
    public FollowDialogClickListener(int type, Object host, Object item) {
        this.type = type;
        this.host = host;
        this.item = item;
    }

    @Override
    public void onClick(DialogInterface dialog, int option) {
        // The dialog and button id from the callback are appended after the captured pair. Any
        // type other than 0 goes to the unblock handler.
        switch (type) {
        case 0:
            ((MemberListDialog.FollowListAdapter) host).onConfirmRemove((ChatUserInfo) item, dialog, option);
            break;
        default:
            ((BlockUserListDialog) host).onUnblockConfirmed((String[]) item, dialog, option);
            break;
        }
    }
}
