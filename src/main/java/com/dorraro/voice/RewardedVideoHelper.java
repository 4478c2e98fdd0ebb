/*
 * Loads and shows rewarded video ads for one activity. loadRewardedAd tries a direct load while
 * RewardAdLoader.loading is set; otherwise it starts a RewardAdLoader for the fallback id. Errors
 * on the direct path come back through RewardAdLoadCallback and AdRetryTask into loadRewardedAd
 * itself. onRewardedAdResult is the static entry that shows a loaded RewardedAd or reports that no
 * video is available.
 */
package com.dorraro.voice;

import app.util.AppUtils;

import android.app.Activity;

import androidx.fragment.app.FragmentActivity;

import com.bytedance.sdk.openadsdk.api.reward.PAGRewardedAd;
import com.bytedance.sdk.openadsdk.api.reward.PAGRewardedRequest;
import com.google.android.gms.ads.rewarded.RewardedAd;

import live.aha.ui.R;

import app.room.RoomCancelListener;
import app.room.RewardListener;
import app.room.DualActionUpdateListener;

import app.banner.RewardAdLoader;

import com.velbetro.sayhi.ChatDataHelper;

public final class RewardedVideoHelper {
    private final Activity activity;

    public RewardedVideoHelper(FragmentActivity fragmentActivity) {
        this.activity = fragmentActivity;
    }

    /**
     * Progress is dismissed first in every case. Code 0 with a RewardedAd shows the ad with a
     * RewardListener bound to this helper. Code 0 with any other object does nothing, and any
     * non-zero code shows a long error toast.
     */
    public static void onRewardedAdResult(RewardedVideoHelper rewardedVideoHelper, Activity activity, int i, Object obj) {
        try {
            ChatDataHelper.dismissProgress();
            if (i == 0) {
                if (obj != null && (obj instanceof RewardedAd)) {
                    ((RewardedAd) obj).show(rewardedVideoHelper.activity, new RewardListener(rewardedVideoHelper));
                }
            } else {
                AppUtils.showLongToast(activity, R.string.error_video_not_available);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void dismissLoader(RewardedVideoHelper rewardedVideoHelper) {
        RewardAdLoader.dismiss(rewardedVideoHelper.activity);
    }

    static Activity getActivity(RewardedVideoHelper rewardedVideoHelper) {
        return rewardedVideoHelper.activity;
    }

    /**
     * z decides whether a progress dialog is shown; i goes to both the dialog and the load
     * callback, and str2 is the fallback id.
     */
    public final void loadRewardedAd(String str, boolean z, int i, String str2) {
        RoomCancelListener cancelListener = new RoomCancelListener(this);
        Activity activity = this.activity;
        if (z) {
            ChatDataHelper.showProgressWithListener(activity, i, cancelListener);
        }
        // The static flag picks the path: set means a direct load by ad unit id, cleared means the
        // fallback loader.
        if (RewardAdLoader.loading) {
            try {
                PAGRewardedAd.loadAd(str, new PAGRewardedRequest(), new RewardAdLoadCallback(this, i, str, str2));
                return;
            } catch (Exception e) {
                e.printStackTrace();
                RewardAdLoader.loading = false;
                loadRewardedAd(str, z, i, str2);
                return;
            }
        }
        // A null fallback id leaves no source to try, so progress is hidden and the user is asked
        // to try later.
        if (str2 == null) {
            ChatDataHelper.dismissProgress();
            AppUtils.showLongToast(activity, R.string.error_try_later);
            return;
        }
        // On this path the progress shown above stays up, because this method never hides it.
        new RewardAdLoader(1, activity, new DualActionUpdateListener(1, this, activity)).load(str2);
    }
}
