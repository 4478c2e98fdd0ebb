package common.customview;

import android.view.View;

import androidx.activity.result.ActivityResultLauncher;

/**
 * Forwards a tap to the wrapped object together with a second captured object.
 * The {@link #type} field selects the handler:
 * <ul>
 *   <li>{@code 0} — {@link MemberListDialog.AdminListAdapter#onItemClick} with an admin-list row
 *       and its view holder;</li>
 *   <li>any other value — {@link MusicPresetDialog#onLocalButtonClick} with the dialog and a
 *       launcher.</li>
 * </ul>
 */
public final class AdminListClickListener implements View.OnClickListener {

    public final int type;
    public final Object host;
    public final Object item;

    /**
     * type comes first here, unlike the (host, type) listeners in this package.
     */
    public AdminListClickListener(int type, Object host, Object item) {
        this.type = type;
        this.host = host;
        this.item = item;
    }

    @Override
    public void onClick(View view) {
        // For 0, host must be an AdminListAdapter and item its ItemVH; otherwise they must be a
        // MusicPresetDialog and a ActivityResultLauncher.
        switch (type) {
        case 0:
            ((MemberListDialog.AdminListAdapter) host).onItemClick((MemberListDialog.ItemVH) item, view);
            break;
        default:
            ((MusicPresetDialog) host).onLocalButtonClick((ActivityResultLauncher<String>) item, view);
            break;
        }
    }
}
