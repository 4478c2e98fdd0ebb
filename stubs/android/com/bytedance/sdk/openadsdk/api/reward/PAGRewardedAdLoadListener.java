// Stand-in for the Pangle ads SDK (PAGRewardedAdLoadListener): Pangle is not served by Maven Central; the load result callbacks.
package com.bytedance.sdk.openadsdk.api.reward;

public interface PAGRewardedAdLoadListener {
    void onAdLoaded(PAGRewardedAd ad);

    void onError(int code, String message);
}
