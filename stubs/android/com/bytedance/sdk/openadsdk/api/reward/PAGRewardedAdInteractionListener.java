// Stand-in for the Pangle ads SDK (PAGRewardedAdInteractionListener): Pangle is not served by Maven Central; the events of a shown ad.
package com.bytedance.sdk.openadsdk.api.reward;

public interface PAGRewardedAdInteractionListener {
    void onAdShowed();

    void onAdClicked();

    void onAdDismissed();

    void onUserEarnedReward(PAGRewardItem item);

    void onUserEarnedRewardFail(int code, String message);
}
