// Stand-in for the Pangle ads SDK (PAGRewardItem): Pangle is not served by Maven Central; the reward a shown ad grants.
package com.bytedance.sdk.openadsdk.api.reward;

/** An amount and a name, handed to onUserEarnedReward. */
public class PAGRewardItem {
    private final int rewardAmount;
    private final String rewardName;

    public PAGRewardItem(int rewardAmount, String rewardName) {
        this.rewardAmount = rewardAmount;
        this.rewardName = rewardName;
    }

    public int getRewardAmount() {
        return rewardAmount;
    }

    public String getRewardName() {
        return rewardName;
    }
}
