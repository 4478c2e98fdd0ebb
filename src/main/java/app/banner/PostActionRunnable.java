/*
 * Runnable for UI-thread follow-ups chosen by action type. Type 0 shows a success toast and
 * finishes the given activity with a transition, and any other type reloads preferences in the
 * smiley view model.
 */
package app.banner;

import app.util.AnimHelper;
import app.util.AppUtils;

import android.app.Activity;

import com.velbetro.sayhi.viewhelper.SmileyPanel;

import live.aha.ui.R;

public final class PostActionRunnable implements Runnable {
    public final int actionType;
    public final Object payload;

    public PostActionRunnable(Object payload, int action) {
        this.actionType = action;
        this.payload = payload;
    }

    @Override
    public void run() {
        switch (actionType) {
            default: {
                SmileyPanel.SmileyViewModel vm = (SmileyPanel.SmileyViewModel) payload;
                vm.loadPrefs();
            }
            break;
            case 0: {
                Activity activity = (Activity) payload;
                // Failures in either step are printed rather than rethrown, so the posted runnable
                // cannot crash the UI thread.
                try {
                    AppUtils.showShortToast(activity, R.string.action_succeed);
                    AnimHelper.finishWithTransition(activity, false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            break;
        }

    }
}
