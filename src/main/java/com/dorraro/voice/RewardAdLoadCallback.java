/*
 * Load listener built for each direct rewarded-ad request by RewardedVideoHelper.loadRewardedAd.
 * On success it attaches a RewardAdCallback, hides progress and shows the ad on the helper's
 * activity. On error it clears the shared loading flag and posts an AdRetryTask to the UI thread,
 * carrying this request's values.
 */
package com.dorraro.voice;

import android.app.Activity;

import com.bytedance.sdk.openadsdk.api.reward.PAGRewardedAd;
import com.bytedance.sdk.openadsdk.api.reward.PAGRewardedAdLoadListener;

import app.banner.RewardAdLoader;

import com.velbetro.sayhi.ChatDataHelper;

final class RewardAdLoadCallback implements PAGRewardedAdLoadListener {
    final RewardedVideoHelper owner;
    /**
     * This field, adUnitId and fallbackId are kept only so that a retry can repeat the original
     * request.
     */
    final int requestCode;
    final String adUnitId;
    final String fallbackId;

    RewardAdLoadCallback(RewardedVideoHelper rewardedVideoHelper, int requestCode, String adUnitId, String fallbackId) {
        owner = rewardedVideoHelper;
        this.requestCode = requestCode;
        this.adUnitId = adUnitId;
        this.fallbackId = fallbackId;
    }

    @Override
    public final void onAdLoaded(PAGRewardedAd pAGRewardedAd) {
        RewardedVideoHelper rewardedVideoHelper = owner;
        // The interaction listener is set before show, so the reward event from this showing
        // reaches RewardAdCallback.
        pAGRewardedAd.setAdInteractionListener(new RewardAdCallback(this));
        ChatDataHelper.dismissProgress();
        try {
            // A failure inside show is printed and dropped. The progress dialog is already gone by
            // this point.
            pAGRewardedAd.show(RewardedVideoHelper.getActivity(rewardedVideoHelper));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void onError(int i, String str) {
        ChatDataHelper.dismissProgress();
        // With the flag cleared, the retry skips the direct load. It uses the fallback id, or
        // gives up with a toast when that id is null.
        RewardAdLoader.loading = false;
        Activity activity = RewardedVideoHelper.getActivity(owner);
        // The retry is posted to the activity's UI thread rather than run inside this callback.
        activity.runOnUiThread(new AdRetryTask(this, requestCode, adUnitId, fallbackId));
    }
}
