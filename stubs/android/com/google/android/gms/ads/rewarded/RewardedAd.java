// Stand-in for AdMob (play-services-ads RewardedAd): the versions of play-services-ads on Maven Central don't resolve or predate this API, and no ad can be fetched offline; this one loads and shows with no network.
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;

/**
 * load hands a loaded ad to the callback on the main thread (an empty ad unit id fails the load
 * with {@link #ERROR_CODE_INVALID_REQUEST}). show reports, on the main thread and in this order:
 * onAdShowedFullScreenContent, onAdImpression, the reward ({@link #REWARD_AMOUNT} of
 * {@link #REWARD_TYPE}) to the listener, onAdDismissedFullScreenContent. Nothing is drawn; an
 * ad shows once.
 */
public abstract class RewardedAd {
    public static final int REWARD_AMOUNT = 1;
    public static final String REWARD_TYPE = "reward";
    public static final int ERROR_CODE_INVALID_REQUEST = 1;

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private FullScreenContentCallback fullScreenContentCallback;
    private boolean shown;

    RewardedAd() {
    }

    public static void load(Context context, String adUnitId, AdRequest adRequest, RewardedAdLoadCallback loadCallback) {
        if (context == null || adRequest == null || loadCallback == null) {
            throw new IllegalArgumentException("context, request and callback must not be null");
        }
        if (adUnitId == null || adUnitId.isEmpty()) {
            MAIN.post(() -> loadCallback.onAdFailedToLoad(new LoadAdError(
                    ERROR_CODE_INVALID_REQUEST, "Ad unit id is empty", "com.google.android.gms.ads")));
            return;
        }
        RewardedAd ad = new RewardedAd() {
        };
        MAIN.post(() -> loadCallback.onAdLoaded(ad));
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.fullScreenContentCallback = callback;
    }

    public void show(Activity activity, OnUserEarnedRewardListener listener) {
        if (shown) {
            return;
        }
        shown = true;
        MAIN.post(() -> {
            FullScreenContentCallback callback = fullScreenContentCallback;
            if (callback != null) {
                callback.onAdShowedFullScreenContent();
                callback.onAdImpression();
            }
            if (listener != null) {
                listener.onUserEarnedReward(new Reward(REWARD_AMOUNT, REWARD_TYPE));
            }
            if (callback != null) {
                callback.onAdDismissedFullScreenContent();
            }
        });
    }

    private static final class Reward implements RewardItem {
        private final int amount;
        private final String type;

        Reward(int amount, String type) {
            this.amount = amount;
            this.type = type;
        }

        @Override
        public int getAmount() {
            return amount;
        }

        @Override
        public String getType() {
            return type;
        }
    }
}
