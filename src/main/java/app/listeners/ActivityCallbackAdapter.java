package app.listeners;

import android.graphics.Canvas;
import android.os.Bundle;
import android.view.View;

import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

import app.chat.StringResultListener;
import app.crash.CrashReporter;

import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.material.carousel.MaskableFrameLayout;
import com.google.android.material.search.SearchView;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

import androidx.activity.result.ActivityResultCallback;

import live.aha.ui.EffectFilterPanel;
import live.aha.ui.MainActivity;
import live.aha.ui.MainActivityRunnable;
import live.aha.ui.MainBottomController;
import live.aha.ui.SoloCallingActivity;
import live.aha.ui.Tracking;

/**
 * Each method casts target to the type its callback expects. An instance therefore serves only the
 * callbacks matching its target's class; any other call throws ClassCastException.
 */
public final class ActivityCallbackAdapter implements TabLayoutMediator.TabConfigurationStrategy,
        androidx.fragment.app.FragmentResultListener, ActivityResultCallback, StringResultListener, OnUserEarnedRewardListener,
        OnApplyWindowInsetsListener {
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
    public WindowInsetsCompat onApplyWindowInsets(View v, WindowInsetsCompat insets) {
        SearchView.h((SearchView) this.target, insets);
        // Returns the insets unchanged after passing them to the SearchView.
        return insets;
    }

    @Override
    public void onResult(int code, String message) {
        final MainActivity activity = (MainActivity) this.target;
        int i = Tracking.FLAG_NONE;
        // Only code 0 posts MainActivityRunnable with tag 3 to the UI thread. Other codes do
        // nothing.
        if (code == 0) {
            Runnable task = new MainActivityRunnable(activity, 3);
            activity.runOnUiThread(task);
        }
    }

    @Override
    public void run(Canvas canvas) {
        MaskableFrameLayout.c((MaskableFrameLayout) this.target, canvas);
    }

    @Override
    public void onFragmentResult(String url, Bundle extras) {
        final MainActivity activity = (MainActivity) this.target;
        MainActivity.onRequestMatch(activity, url);
    }

    @Override
    public void handle(Provider listener) {
        // Forwards the listener to the target CrashReporter.
        CrashReporter.addListener((CrashReporter) this.target, listener);
    }

    @Override
    public void onUserEarnedReward(RewardItem item) {
        // Earning a reward refreshes the balance shown by the target controller.
        MainBottomController.refreshBalance((MainBottomController) this.target);
    }
}
