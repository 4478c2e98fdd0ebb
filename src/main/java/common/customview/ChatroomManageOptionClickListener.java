package common.customview;

import android.view.View;

/**
 * Forwards a tap to the wrapped ChatroomManageDialog. The {@link #type} field selects the handler:
 * <ul>
 *   <li>{@code 0} — {@link ChatroomManageDialog#onPickImageClick};</li>
 *   <li>any other value — {@link ChatroomManageDialog#onSetThemeClick}.</li>
 * </ul>
 */
public final class ChatroomManageOptionClickListener implements View.OnClickListener {

    public final int type;
    public final ChatroomManageDialog dialog;

    public ChatroomManageOptionClickListener(ChatroomManageDialog dialog, int type) {
        this.type = type;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        // Only 0 reaches onPickImageClick; every other value goes to onSetThemeClick. The dialog
        // field is typed, so no host cast can fail here.
        switch (type) {
        case 0:
            dialog.onPickImageClick(view);
            break;
        default:
            dialog.onSetThemeClick(view);
            break;
        }
    }
}
