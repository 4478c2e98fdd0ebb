/*
 * ServiceProvider that opens ChatRoomDynamicActivity with room id and title extras, loads a
 * rewarded ad behind a progress dialog, and shows the points-hint dialog on the UI thread.
 * RoomUpdateDispatcher gets it from UserInfoCache.getHostCallback and calls showRoomDialog.
 */
package app.room;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.bytedance.sdk.openadsdk.api.reward.PAGRewardedAd;
import com.bytedance.sdk.openadsdk.api.reward.PAGRewardedRequest;
import com.dorraro.voice.ChatRoomDynamicActivity;
import com.velbetro.sayhi.ChatDataHelper;

import call.UpdateCallback;

import live.aha.ui.R;

public final class RoomNavigator implements ServiceProvider {

    private final Activity hostActivity;

    public RoomNavigator(Activity hostActivity) {
        this.hostActivity = hostActivity;
    }

    /**
     * rname is a one-character marker, "#" when legacy and "O" otherwise, followed by the title,
     * so a null title with legacy false gives "O". rid is left out when null, and eTitle is added
     * only when fromHistory is set.
     */
    public final void openRoom(Activity activity, String rid, String title, boolean legacy, boolean fromHistory) {
        final var i = new Intent(activity, ChatRoomDynamicActivity.class);
        if (rid != null) {
            i.putExtra("rid", rid);
        }
        if (fromHistory) {
            i.putExtra("eTitle", true);
        }
        i.putExtra("rname", (legacy ? "#" : "O") + (TextUtils.isEmpty(title) ? "" : title));
        // SINGLE_TOP with CLEAR_TOP reuses an instance of the activity already on the back stack
        // and clears the activities above it, rather than stacking a second instance.
        i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(i);
    }

    public final void loadRewardedAd(FragmentActivity activity, UpdateCallback callback) {
        // The progress dialog goes up before the load starts, and its cancel listener takes no
        // action.
        ChatDataHelper.showProgressWithListener(activity, R.string.please_wait, new EmptyCancelListener());
        try {
            PAGRewardedAd.loadAd(
                    "YOUR_PAG_REWARDED_SLOT_ID",
                    new PAGRewardedRequest(),
                    new RewardedAdLoadListener(activity, callback));
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public final void showRoomDialog(FragmentActivity activity, String roomId, String male) {
        // A finishing or destroyed activity can no longer host the dialog fragment, so nothing is
        // shown.
        if (activity.isFinishing()) {
            return;
        }
        if (activity.isDestroyed()) {
            return;
        }
        // runOnUiThread lets callers on worker threads use this; on the UI thread the task runs at
        // once. The third argument is passed on as the room name.
        activity.runOnUiThread(new FragmentDialogTask(activity, roomId, male));
    }
}
