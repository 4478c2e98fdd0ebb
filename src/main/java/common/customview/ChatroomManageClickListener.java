package common.customview;

import android.view.View;

/**
 * Forwards a tap to the wrapped ChatroomManageDialog. The {@link #type} field selects the handler:
 * <ul>
 *   <li>{@code 0} — {@link ChatroomManageDialog#onSetPasswordClick};</li>
 *   <li>any other value — {@link ChatroomManageDialog#onMemberListClick}.</li>
 * </ul>
 */
public final class ChatroomManageClickListener implements View.OnClickListener {

    public final int type;
    public final ChatroomManageDialog dialog;

    /**
     * Takes (dialog, type), unlike the listeners in this package that take type first.
     */
    public ChatroomManageClickListener(ChatroomManageDialog dialog, int type) {
        this.type = type;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        // Only 0 reaches onSetPasswordClick; any other value falls through to onMemberListClick.
        switch (type) {
        case 0:
            dialog.onSetPasswordClick(view);
            break;
        default:
            MemberListDialog.showDialog(dialog.requireActivity());
            break;
        }
    }
}
