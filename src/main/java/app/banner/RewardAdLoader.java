package app.banner;

import android.app.Activity;

import androidx.annotation.NonNull;

import com.bytedance.sdk.openadsdk.api.reward.PAGRewardedAd;
import com.bytedance.sdk.openadsdk.api.reward.PAGRewardedAdLoadListener;
import com.bytedance.sdk.openadsdk.api.reward.PAGRewardedRequest;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.velbetro.sayhi.ChatDataHelper;
import com.velbetro.sayhi.SessionManager;

import call.UpdateCallback;

/**
 * Loads the rewarded video behind the chest and the room rewards: Pangle first while its SDK is
 * ready and loading is set, AdMob otherwise. A loaded ad reaches the callback with code 0; a
 * closed Pangle ad reports 888; an earned reward is claimed from the server (RewardRequestTask).
 */
public final class RewardAdLoader {
    static final String PANGLE_SLOT_ID = "YOUR_PANGLE_REWARD_SLOT_ID";
    static final String ADMOB_UNIT_ID = "YOUR_ADMOB_REWARD_UNIT_ID";

    /** Cleared when the Pangle SDK failed to start. */
    public static boolean sdkReady = true;
    /** While set, Pangle is the first source; a Pangle error clears it. */
    public static boolean loading = true;

    private final int pendingMode;
    private final Activity activity;
    private final UpdateCallback callback;
    private final UpdateCallback rewardCallback;
    public RewardedAd rewardedAd;
    public PAGRewardedAd pangleRewardedAd;

    /**
     * Mode 0 is the main screen's chest and starts loading at once; mode 1 waits for load(id).
     */
    public RewardAdLoader(int mode, Activity activity, UpdateCallback callback) {
        this.pendingMode = mode;
        this.activity = activity;
        this.callback = callback;
        this.rewardCallback = (code, result) -> load(activity);
        if (mode == 0) {
            if (sdkReady && loading) {
                SessionManager.executor.execute(new RewardAdLoadTask(new LoadListener(this)));
            } else {
                load(ADMOB_UNIT_ID);
            }
        }
    }

    /** After an ad was shown: loads the next one, from the source that serves now. */
    public void reload() {
        rewardedAd = null;
        pangleRewardedAd = null;
        if (sdkReady && loading) {
            SessionManager.executor.execute(new RewardAdLoadTask(new LoadListener(this)));
        } else {
            load(ADMOB_UNIT_ID);
        }
    }

    /** Starts the ad SDK ahead of the first load. */
    public static void preload(Activity activity) {
        MobileAds.initialize(activity);
    }

    /** Claims the reward of a watched video; the new balance is shown in a toast. */
    public static void load(Activity activity) {
        SessionManager.executor.execute(new RewardRequestTask(0, activity, null));
    }

    /** The user gave up waiting for an ad. */
    public static void dismiss(Activity activity) {
        ChatDataHelper.dismissProgress();
    }

    /** Loads an AdMob rewarded ad; the callback gets (0, ad) or the error code. */
    public void load(String adUnitId) {
        activity.runOnUiThread(() -> RewardedAd.load(activity, adUnitId, new AdRequest.Builder().build(),
                new RewardedAdLoadCallback() {
                    @Override
                    public void onAdLoaded(@NonNull RewardedAd ad) {
                        rewardedAd = ad;
                        callback.onUpdate(0, ad);
                    }

                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError error) {
                        rewardedAd = null;
                        callback.onUpdate(error.getCode() == 0 ? 195 : error.getCode(), error.getMessage());
                    }
                }));
    }

    static void loadAd(RewardAdLoader loader) {
        PAGRewardedAd.loadAd(PANGLE_SLOT_ID, new PAGRewardedRequest(), new LoadListener(loader));
    }

    static int getPendingMode(RewardAdLoader loader) {
        return loader.pendingMode;
    }

    static UpdateCallback getFirstCallback(RewardAdLoader loader) {
        return loader.callback;
    }

    static UpdateCallback getSecondCallback(RewardAdLoader loader) {
        return loader.callback;
    }

    static UpdateCallback getRewardCallback(RewardAdLoader loader) {
        return loader.rewardCallback;
    }

    static void clearAd(RewardAdLoader loader) {
        loader.pangleRewardedAd = null;
    }

    static void grantReward(UpdateCallback rewardCallback) {
        rewardCallback.onUpdate(0, null);
    }

    /**
     * Pangle's load result: the ad is kept and handed on, or AdMob is tried instead.
     */
    public static final class LoadListener implements PAGRewardedAdLoadListener {
        public final RewardAdLoader loader;

        LoadListener(RewardAdLoader loader) {
            this.loader = loader;
        }

        @Override
        public void onAdLoaded(PAGRewardedAd ad) {
            loader.pangleRewardedAd = ad;
            ad.setAdInteractionListener(new RewardAdInteractionListener(this));
            loader.activity.runOnUiThread(() -> loader.callback.onUpdate(0, ad));
        }

        @Override
        public void onError(int code, String message) {
            loading = false;
            loader.load(ADMOB_UNIT_ID);
        }
    }
}
