/*
 * Runs on the UI thread after a rewarded ad fails to load. It repeats the same request through the
 * owning helper, using the saved request code, ad unit and fallback id.
 */
package com.dorraro.voice;

public final class AdRetryTask implements Runnable {
    public final RewardAdLoadCallback owner;
    public final int requestCode;
    public final String adUnitId;
    public final String fallbackId;

    public AdRetryTask(RewardAdLoadCallback callback, int requestCode, String adUnitId, String fallbackId) {
        owner = callback;
        this.requestCode = requestCode;
        this.adUnitId = adUnitId;
        this.fallbackId = fallbackId;
    }

    @Override
    public final void run() {
        int i = requestCode;
        String str = adUnitId;
        String str2 = fallbackId;
        RewardAdLoadCallback callback = owner;
        try {
            // Passing false means no new progress dialog is shown. If the loading flag is still
            // cleared, the helper takes its fallback branch instead of a direct load. Any
            // exception is printed and dropped.
            callback.owner.loadRewardedAd(str, false, i, str2);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
