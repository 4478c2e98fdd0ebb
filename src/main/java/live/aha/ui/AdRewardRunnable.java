/*
 * Runs one of two deferred actions, chosen by taskType when the runnable is built. Type 0 loads an
 * EffectOption background into a view for the activity held by a
 * MainActivity.BackgroundUpdateListener. Any other type hands a PAGRewardedAd and a RewardedAd to
 * MainBottomController.showRewardAfterDelay.
 */
package live.aha.ui;

import android.view.View;

import com.bytedance.sdk.openadsdk.api.reward.PAGRewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAd;

import app.effect.EffectOption;

public final class AdRewardRunnable implements Runnable {
    /**
     * Selects the action in run(): 0 loads a background, and any other value shows a reward. It
     * also decides which casts owner, argument and extra must satisfy.
     */
    public final int taskType;
    public final Object owner;
    public final Object argument;
    public final Object extra;

    public AdRewardRunnable(Object owner, Object argument, Object extra, int taskType) {
        this.taskType = taskType;
        this.owner = owner;
        this.argument = argument;
        this.extra = extra;
    }

    @Override
    public final void run() {
        int type = this.taskType;
        Object extra = this.extra;
        Object argument = this.argument;
        Object owner = this.owner;
        switch (type) {
            case 0:
                MainActivity.BackgroundUpdateListener listener = (MainActivity.BackgroundUpdateListener) owner;
                EffectOption effect = (EffectOption) argument;
                View view = (View) extra;
                listener.getClass();
                try {
                    // The background is loaded for the listener's outer activity, with false and
                    // null as the last two arguments. Any exception is printed and dropped, so a
                    // failed load never escapes run().
                    effect.loadBackground(listener.outer, view, false, null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            default:
                // For every type other than 0, owner must be a MainBottomController, argument a
                // PAGRewardedAd and extra a RewardedAd, or the casts throw.
                MainBottomController.showRewardAfterDelay((MainBottomController) owner, (PAGRewardedAd) argument, (RewardedAd) extra);
        }
    }
}
