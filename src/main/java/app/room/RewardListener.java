/*
 * When the user earns an ad reward, tells the owning RewardedVideoHelper to dismiss its loader;
 * the reward item itself is never read.
 */
package app.room;

import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;

import com.dorraro.voice.RewardedVideoHelper;

public final class RewardListener implements OnUserEarnedRewardListener {
    public final RewardedVideoHelper owner;

    public RewardListener(RewardedVideoHelper owner) {
        this.owner = owner;
    }

    @Override
    public final void onUserEarnedReward(RewardItem reward) {
        RewardedVideoHelper host = this.owner;
        RewardedVideoHelper.dismissLoader(host);
    }
}
