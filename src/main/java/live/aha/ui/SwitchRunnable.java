/*
 * Runs one of four UI refreshes chosen by checkFlag on an object whose runtime type depends on
 * that flag. Flag 1 shows a progress indicator on an Activity. Flag 2 refreshes the outer adapter
 * of a LikesAdapter RefreshCallback, with exceptions printed and swallowed. Flag 3 refreshes a
 * MainBottomController. Any other value refreshes CallMatchController state.
 */
package live.aha.ui;

import android.app.Activity;

import com.velbetro.sayhi.ChatDataHelper;

public final class SwitchRunnable implements Runnable {

    public final int checkFlag;

    public final Object activity;


    /**
     * The target object comes first and the selector second, the reverse of BlockListRunnable's
     * order.
     */
    public SwitchRunnable(Object activity, int i) {
        checkFlag = i;
        this.activity = activity;
    }

    @Override
    public final void run() {
        switch (checkFlag) {
            case 1: {
                ChatDataHelper.showProgress((Activity) activity);
                return;

            }
            case 2: {
                final LikesActivity.LikesAdapter.RefreshCallback callback =
                        (LikesActivity.LikesAdapter.RefreshCallback) activity;
                try {
                    callback.outer.notifyDataSetChanged();
                } catch ( Exception e ) {
                    e.printStackTrace();
                }
                return;
            }
            case 3: {
                MainBottomController.refresh((MainBottomController) activity);
                return;
            }
            // This default branch also catches 0 and negative flags, so the object must then be a
            // CallMatchController.
            default: {
                CallMatchController.refreshState((CallMatchController) activity);
                return;
            }
        }
    }
}
