/*
 * Shows a one-button notice about points rewards and marks it as seen.
 */
package app.chat.ui;

import android.app.Activity;
import android.content.Context;

import common.customview.CustomAlertBuilder;
import live.aha.ui.R;

/**
 * Explains the points rewards once; "rReward" in "rxs" records that it was seen.
 */
public final class RewardsHintDialog {
    private final Activity activity;

    public RewardsHintDialog(Activity activity) {
        this.activity = activity;
    }

    public void show() {
        // The flag is written before the dialog is built, so it is recorded even if showing fails
        // or the user backs out; apply writes to disk in the background.
        activity.getSharedPreferences("rxs", Context.MODE_PRIVATE).edit().putInt("rReward", 1).apply();
        new CustomAlertBuilder(activity, CustomAlertBuilder.ANIM_TYPE_NONE)
                .setTitle(R.string.notice)
                .setMessage(R.string.rewards_hint_message)
                .setPositiveButton(R.string.ok, null)
                .show();
    }
}
