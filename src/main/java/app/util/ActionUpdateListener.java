/*
 * Dispatches an update callback to one of three handlers, chosen by the kind fixed at
 * construction: a billing product query, a UI task for a text view, or an avatar update. The three
 * generic fields hold whatever objects that handler needs. Their runtime types must match the
 * kind, or the casts in onUpdate throw ClassCastException.
 */
package app.util;

import android.app.Activity;
import android.widget.ImageView;
import android.widget.TextView;

import call.UpdateCallback;
import app.effect.UserProfile;

import java.util.concurrent.ConcurrentHashMap;

import live.aha.ui.CallMatchController;
import live.aha.ui.TrackingInstant;
import live.aha.ui.UiTaskRunnable;

public final class ActionUpdateListener implements UpdateCallback {
    public final int kind;
    public final Object holder, target, data;

    public ActionUpdateListener(Object helper, Object source, Object data, int kind) {
        this.kind   = kind;
        this.holder = helper;
        this.target = source;
        this.data   = data;
    }

    /**
     * Shortcut for kind 1. The text view goes into holder and the activity into target, matching
     * the casts in case 1.
     */
    public ActionUpdateListener(Activity activity, TextView text, String message) {
        this.kind   = 1;
        this.target = activity;
        this.data   = message;
        this.holder = text;
    }

    @Override
    public final void onUpdate(int action, Object info) {
        final int kind = this.kind;
        final Object holder = this.holder;
        final Object target = this.target;
        final Object data = this.data;
        switch (kind) {
            case 0:
                VipBillingManager.onProductQueried((VipBillingManager) holder, (Activity) target, (String) data);
                break;
            case 1:
                Activity activity = (Activity) target;
                String message = (String) data;
                TextView text = (TextView) holder;

                ConcurrentHashMap<String, UserProfile> m = TrackingInstant.userCache;
                // For kind 1 only action 0 does anything; the runnable is posted through
                // runOnUiThread.
                if (action == 0) {
                    activity.runOnUiThread(new UiTaskRunnable(3, message, text));
                }
                break;
            default:
                // Any kind other than 0 or 1 lands here, and only this case passes the action code
                // on.
                CallMatchController.postAvatarUpdate((CallMatchController) holder, (UserProfile) target, (ImageView) data, action);
                break;
        }
    }
}
