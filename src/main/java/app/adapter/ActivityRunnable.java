/*
 * Runnable that acts on one int argument, chosen by type: type 0 scrolls a ChatMessageAdapter to
 * position arg later, and any other type shows a long toast on an Activity through
 * AppUtils.showLongToastQuietly.
 */
package app.adapter;

import app.util.AppUtils;

import android.app.Activity;

public final class ActivityRunnable implements Runnable {
    public final int type;
    public final Object target;
    public final int arg;
    /**
     * Arguments come in the order arg, type, target.
     */
    public ActivityRunnable(int arg, int type, Object target) {
        this.type = type;
        this.target = target;
        this.arg = arg;
    }

    @Override
    public void run() {
        final int t=this.type;
        final int a=this.arg ;
        final Object o=this.target;
        // target must match the type, a ChatMessageAdapter for 0 and an Activity otherwise, or the
        // cast throws ClassCastException.
        switch (t) {
            case 0:
                ChatMessageAdapter.scrollToPositionLater((ChatMessageAdapter) o, a);
                break;
            default:
                AppUtils.showLongToastQuietly((Activity) o, a);
                break;
        }
    }
}
