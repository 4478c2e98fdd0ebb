/*
 * Click handler for buttons in a MatchFlipActivity dialog, where the action code picks what the
 * button does. Action 0 moves the vertical pager forward one page. Any other action opens the
 * buy-points screen. Both paths dismiss the dialog afterwards.
 */
package live.aha.ui;

import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialog;

import app.listeners.ActivityNavigator;
import offsetscroll.VerticalViewPager;

public final class DialogButtonClickListener implements View.OnClickListener {
    /**
     * Only 0 is told apart here. Every other value is the buy-points path, which requires the
     * activity to be a MatchFlipActivityApp because it is cast to that class.
     */
    public final int action;
    public final MatchFlipActivity activity;
    public final AlertDialog dialog;

    public DialogButtonClickListener(MatchFlipActivity activity, AlertDialog dialog, int action) {
        this.action = action;
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        int action = this.action;
        AppCompatDialog dialog = this.dialog;
        MatchFlipActivity activity = this.activity;
        switch (action) {
            case 0:
                VerticalViewPager vp = activity.viewPager;
                // This step animates the move (true), unlike the false passed in
                // MatchFlipUrlCheckRunnable.
                vp.setCurrentItem(vp.getCurrentItem() + 1, true);
                // The dialog is dismissed after the page change has been requested.
                dialog.dismiss();
                break;
            default:
                MatchFlipActivityApp mfactivity = (MatchFlipActivityApp) activity;

                int defaultZero = MatchFlipActivityApp.DEFAULT_ZERO;
                mfactivity.getClass();
                ActivityNavigator.openBuyPoints(mfactivity);
                dialog.dismiss();
        }
    }
}
