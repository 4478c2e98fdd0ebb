/*
 * Update callback that routes a status by kind: BkgResultTask on a BkgTemplateActivity's UI thread
 * (0), RoomController.onSessionUpdated (1), the points-hint dialog when the status is 120 (2), or
 * BkgResultTask on a RoomEffectPreviewActivity's UI thread (any other kind). No branch reads the
 * data argument.
 */
package app.room;

import androidx.fragment.app.FragmentActivity;

import com.dorraro.voice.BkgTemplateActivity;
import com.dorraro.voice.RoomEffectPreviewActivity;
import com.dorraro.voice.RoomController;

import call.UpdateCallback;

public final class RoomUpdateDispatcher implements UpdateCallback {
    private final Object target;
    private final int kind;

    public RoomUpdateDispatcher(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onUpdate(int status, Object data) {
        switch (kind) {
            case 0: {
                final var activity = (BkgTemplateActivity) target;
                // The trailing 0 selects BkgResultTask's BkgTemplateActivity branch; the 1 below
                // selects its preview branch.
                activity.runOnUiThread(new BkgResultTask(activity, status, 0));
                return;
            }
            case 1: {
                RoomController.onSessionUpdated((RoomController) target, status);
                return;
            }
            case 2: {
                final var activity = (FragmentActivity) target;
                // Only status 120 opens the dialog and any other status is ignored; the host
                // callback must be a RoomNavigator or the cast throws.
                if (status == 120) {
                    final var sp = (RoomNavigator) UserInfoCache.getHostCallback();
                    sp.showRoomDialog(activity, null, null);
                }
                return;
            }
            default: {
                final var activity = (RoomEffectPreviewActivity) target;
                activity.runOnUiThread(new BkgResultTask(activity, status, 1));
                return;
            }
        }
    }
}
