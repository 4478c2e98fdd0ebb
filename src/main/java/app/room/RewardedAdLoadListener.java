package app.room;

import androidx.fragment.app.FragmentActivity;

import com.bytedance.sdk.openadsdk.api.reward.PAGRewardItem;
import com.bytedance.sdk.openadsdk.api.reward.PAGRewardedAd;
import com.bytedance.sdk.openadsdk.api.reward.PAGRewardedAdInteractionListener;
import com.bytedance.sdk.openadsdk.api.reward.PAGRewardedAdLoadListener;
import com.velbetro.sayhi.ChatDataHelper;

import app.util.AppUtils;
import call.UpdateCallback;
import live.aha.ui.R;

/**
 * Load listener of RoomNavigator.loadRewardedAd. A loaded ad is shown at once; the callback gets 0
 * with the reward item when the user earns the reward, or the ad's error code and message when
 * loading or the reward fails. The progress dialog shown before the load is closed either way.
 */
public final class RewardedAdLoadListener implements PAGRewardedAdLoadListener {
    private final FragmentActivity activity;
    private final UpdateCallback callback;

    public RewardedAdLoadListener(FragmentActivity activity, UpdateCallback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    @Override
    public void onAdLoaded(PAGRewardedAd ad) {
        ChatDataHelper.dismissProgress();
        ad.setAdInteractionListener(new PAGRewardedAdInteractionListener() {
            @Override
            public void onAdShowed() {
            }

            @Override
            public void onAdClicked() {
            }

            @Override
            public void onAdDismissed() {
            }

            @Override
            public void onUserEarnedReward(PAGRewardItem item) {
                callback.onUpdate(0, item);
            }

            @Override
            public void onUserEarnedRewardFail(int code, String message) {
                callback.onUpdate(code, message);
            }
        });
        try {
            ad.show(activity);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onError(int code, String message) {
        ChatDataHelper.dismissProgress();
        AppUtils.showLongToast(activity, R.string.error_video_not_available);
        callback.onUpdate(code == 0 ? -1 : code, message);
    }
}
