/*
 * Routes an UpdateCallback result code by kind to a follow-result handler, a rewarded ad step or
 * an effect preview activity; the message object is not used.
 */
package com.dorraro.voice;

import call.UpdateCallback;
import app.room.ActivityIntTask;

public final class UpdateDispatchListener implements UpdateCallback {

    public final int kind;
    public final Object target;

    public UpdateDispatchListener(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onUpdate(int res, Object message) {
        int i = res;
        int i0 = kind;
        Object target = this.target;
        switch (i0) {
            case 0:
                // Kind 0 expects the room list adapter as target; Class.cast throws if it is
                // anything else.
                BaseChatRoomListActivity.RoomListAdapter.onFollowResult(BaseChatRoomListActivity.RoomListAdapter.class.cast(target), ((int) (i)));
                return;
            case 1:
                RewardAdCallback rewardAdCallback = (RewardAdCallback) target;
                // Kind 1 acts only on result 0 and runs the ad step on the UI thread of the
                // activity reached through the callback's owner chain; any other code does
                // nothing.
                if(i == 0) {
                    RoomActionRunnable RoomActionRunnable = new RoomActionRunnable(rewardAdCallback, 2);
                    RewardedVideoHelper.getActivity(rewardAdCallback.owner.owner).runOnUiThread((RoomActionRunnable) RoomActionRunnable);
                } else {
                    rewardAdCallback.getClass();
                }
                return;
            default:
                RoomEffectPreviewActivity activity = (RoomEffectPreviewActivity) target;
                // Other kinds pass the raw result code into a task run on the preview activity's
                // UI thread.
                activity.runOnUiThread(new ActivityIntTask(activity, i, 1));
                return;
        }
    }
}
