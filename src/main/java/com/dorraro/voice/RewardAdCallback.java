/*
 * Interaction listener attached to a loaded rewarded ad. Only the earned-reward event does work:
 * it hands a reward request for the helper's activity to the shared session executor. Every other
 * event, including a failed reward, is ignored.
 */
package com.dorraro.voice;

import android.app.Activity;

import com.bytedance.sdk.openadsdk.api.reward.PAGRewardItem;
import com.bytedance.sdk.openadsdk.api.reward.PAGRewardedAdInteractionListener;

import app.banner.RewardRequestTask;

import com.velbetro.sayhi.SessionManager;

final class RewardAdCallback implements PAGRewardedAdInteractionListener {
    final RewardAdLoadCallback owner;

    RewardAdCallback(RewardAdLoadCallback callback) {
        owner = callback;
    }

    @Override
    public final void onAdDismissed() {
    }

    @Override
    public final void onUserEarnedReward(PAGRewardItem pAGRewardItem) {
        Activity activity = RewardedVideoHelper.getActivity(owner.owner);
        UpdateDispatchListener listener = new UpdateDispatchListener(this, 1);
        // The request runs on SessionManager.executor, so this callback returns at once. The
        // listener is built with this callback as its target.
        SessionManager.executor.execute(new RewardRequestTask(0, activity, listener));
    }

    @Override
    public final void onAdClicked() {
    }

    @Override
    public final void onAdShowed() {
    }

    @Override
    public final void onUserEarnedRewardFail(int i, String str) {
    }
}
