package common.customview;

import android.os.Bundle;

import androidx.fragment.app.l_2;

/**
 * Forwards fragment results and activity results to the host dialog.
 * The {@link #type} field selects the fragment-result target:
 * <ul>
 *   <li>{@code 0} — {@link ChatroomManageDialog#onUpResultReceived};</li>
 *   <li>any other value — {@link MemberListDialog#onUpResult}.</li>
 * </ul>
 * Activity results always go to {@link MusicPresetDialog#onLocalPermissionResult}.
 */
public final class FragmentResultRelay
        implements androidx.fragment.app.e0_2, e.a_2 {

    public final int type;
    public final l_2 host;

    public FragmentResultRelay(l_2 host, int type) {
        this.type = type;
        this.host = host;
    }

    @Override
    public void d(Bundle result, String key) {
        // Host is cast to match type; a host of the wrong class throws ClassCastException only
        // when a result arrives.
        switch (type) {
        case 0:
            // The handler takes the key before the bundle, the reverse of this method's parameter
            // order.
            ChatroomManageDialog.onUpResultReceived((ChatroomManageDialog) host, key, result);
            break;
        default:
            MemberListDialog.onUpResult((MemberListDialog) host, key, result);
            break;
        }
    }

    @Override
    public void a(Object result) {
        // Ignores type, so host must be a MusicPresetDialog whenever this method runs.
        MusicPresetDialog.onLocalPermissionResult((MusicPresetDialog) host, (Boolean) result);
    }
}
