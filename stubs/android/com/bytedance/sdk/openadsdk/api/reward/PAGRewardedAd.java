// Stand-in for the Pangle ads SDK (PAGRewardedAd): Pangle is not served by Maven Central; a rewarded ad that loads and shows with no network.
package com.bytedance.sdk.openadsdk.api.reward;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * loadAd hands a loaded ad to the listener on the main thread (an empty slot id is an error, as
 * there is nothing to load). show reports, on the main thread and in this order: onAdShowed,
 * onUserEarnedReward with {@link #REWARD_AMOUNT} of {@link #REWARD_NAME}, onAdDismissed. Nothing
 * is drawn; an ad shows once.
 */
public class PAGRewardedAd {
    public static final int REWARD_AMOUNT = 1;
    public static final String REWARD_NAME = "reward";
    /** Error code for a load without a slot id. */
    public static final int ERROR_NO_SLOT = 40000;

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final String slotId;
    private PAGRewardedAdInteractionListener listener;
    private boolean shown;

    PAGRewardedAd(String slotId) {
        this.slotId = slotId;
    }

    public static void loadAd(String slotId, PAGRewardedRequest request, PAGRewardedAdLoadListener listener) {
        if (listener == null) {
            throw new IllegalArgumentException("listener must not be null");
        }
        if (slotId == null || slotId.isEmpty()) {
            MAIN.post(() -> listener.onError(ERROR_NO_SLOT, "slot id is empty"));
            return;
        }
        PAGRewardedAd ad = new PAGRewardedAd(slotId);
        MAIN.post(() -> listener.onAdLoaded(ad));
    }

    public void setAdInteractionListener(PAGRewardedAdInteractionListener listener) {
        this.listener = listener;
    }

    public void show(Activity activity) {
        if (shown) {
            return;
        }
        shown = true;
        MAIN.post(() -> {
            PAGRewardedAdInteractionListener l = listener;
            if (l == null) {
                return;
            }
            l.onAdShowed();
            l.onUserEarnedReward(new PAGRewardItem(REWARD_AMOUNT, REWARD_NAME));
            l.onAdDismissed();
        });
    }
}
