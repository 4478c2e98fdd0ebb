// Stand-in for the Pangle ads SDK (PAGRewardedRequest): Pangle is not served by Maven Central; an empty load request.
package com.bytedance.sdk.openadsdk.api.reward;

/** The app passes a plain new request to PAGRewardedAd.loadAd. */
public class PAGRewardedRequest {
    public PAGRewardedRequest() {
    }
}
