package app.listeners;

import android.os.Bundle;

import androidx.activity.result.ActivityResultCallback;

import app.chat.StringResultListener;

import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

import live.aha.ui.EffectFilterPanel;
import live.aha.ui.MainActivity;
import live.aha.ui.MainBottomController;
import live.aha.ui.SoloCallingActivity;
import live.aha.ui.TaskRunnable;
import live.aha.ui.Tracking;

/**
 * Each method casts target to the type its callback expects. An instance therefore serves only the
 * callbacks matching its target's class; any other call throws ClassCastException.
 * (The Material SearchView status-bar insets and MaskableFrameLayout clipped-draw lambdas, and the
 * Firebase deferred-component handler, were merged in here too; the libraries run their own.)
 */
public final class ActivityCallbackAdapter implements TabLayoutMediator.TabConfigurationStrategy,
        androidx.fragment.app.FragmentResultListener, ActivityResultCallback, StringResultListener, OnUserEarnedRewardListener {
    public final Object target;

    public ActivityCallbackAdapter(Object target) {
        this.target = target;
    }

    @Override
    public void onConfigureTab(TabLayout.Tab tab, int position) {
        EffectFilterPanel.configureTab((EffectFilterPanel) this.target, tab, position);
    }

    @Override
    public void onActivityResult(Object data) {
        final SoloCallingActivity activity = (SoloCallingActivity) this.target;
        Boolean result = (Boolean) data;
        // Media permissions start whatever Boolean arrives.
        SoloCallingActivity.startMediaPermissions(activity);
    }

    @Override
    public void onResult(int code, String message) {
        final MainActivity activity = (MainActivity) this.target;
        int i = Tracking.FLAG_NONE;
        // Only code 0 posts TaskRunnable kind 3 (rating check, profile refresh) to the UI thread.
        // Other codes do nothing.
        if (code == 0) {
            Runnable task = new TaskRunnable(activity, 3);
            activity.runOnUiThread(task);
        }
    }

    @Override
    public void onFragmentResult(String url, Bundle extras) {
        final MainActivity activity = (MainActivity) this.target;
        MainActivity.onRequestMatch(activity, url);
    }

    @Override
    public void onUserEarnedReward(RewardItem item) {
        // Earning a reward refreshes the balance shown by the target controller.
        MainBottomController.refreshBalance((MainBottomController) this.target);
    }
}
