/*
 * Receives rewarded-ad events for the RewardAdLoader reached through its LoadListener. Closing the
 * ad reports code 888 and a closed message to one of the loader's two callbacks, chosen by its
 * pending mode, then clears the ad; an earned reward goes to grantReward with the reward callback.
 * Clicks, shows and reward failures do nothing.
 */
package app.banner;

import com.bytedance.sdk.openadsdk.api.reward.PAGRewardItem;
import com.bytedance.sdk.openadsdk.api.reward.PAGRewardedAdInteractionListener;

final class RewardAdInteractionListener implements PAGRewardedAdInteractionListener {
    final RewardAdLoader.LoadListener owner;

    RewardAdInteractionListener(RewardAdLoader.LoadListener owner) {
        this.owner = owner;
    }

    @Override public void onAdClicked() {
    }

    @Override public void onAdDismissed() {
        if (RewardAdLoader.getPendingMode(this.owner.loader) == 0) {
            RewardAdLoader.getFirstCallback(this.owner.loader).onUpdate(888, "onRewardedVideoAdClosed");
            RewardAdLoader.clearAd(this.owner.loader);
        } else {
            RewardAdLoader.getSecondCallback(this.owner.loader).onUpdate(888, "onRewardedVideoAdClosed");
            RewardAdLoader.clearAd(this.owner.loader);
        }
    }

    @Override public void onAdShowed() { }
    @Override public void onUserEarnedReward(PAGRewardItem item) {
        RewardAdLoader.grantReward(RewardAdLoader.getRewardCallback(this.owner.loader));
    }
    @Override public void onUserEarnedRewardFail(int i, String s) { }
}
