package common.customview;

import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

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
        implements androidx.fragment.app.FragmentResultListener, androidx.activity.result.ActivityResultCallback {

    public final int type;
    public final DialogFragment host;

    public FragmentResultRelay(DialogFragment host, int type) {
        this.type = type;
        this.host = host;
    }

    @Override
    public void onFragmentResult(String key, Bundle result) {
        // Host is cast to match type; a host of the wrong class throws ClassCastException only
        // when a result arrives.
        switch (type) {
        case 0:
            // The handler takes the key before the bundle, as this method does.
            ((ChatroomManageDialog) host).onUpResultReceived(key, result);
            break;
        default:
            MemberListDialog.onUpResult((MemberListDialog) host, key, result);
            break;
        }
    }

    @Override
    public void onActivityResult(Object result) {
        // Ignores type, so host must be a MusicPresetDialog whenever this method runs.
        ((MusicPresetDialog) host).onLocalPermissionResult((Boolean) result);
    }
}
