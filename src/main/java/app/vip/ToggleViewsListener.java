/*
 * On click, makes one view visible and sets the other to GONE, which removes it from layout. The
 * VIP dialog's back button uses this to return from detail to summary.
 */
package app.vip;

import android.view.View;

public final class ToggleViewsListener implements View.OnClickListener {

    public final View showView;
    public final View hideView;

    public ToggleViewsListener(View showView, View hideView) {
        this.showView = showView;
        this.hideView = hideView;
    }

    @Override
    public final void onClick(View v) {
        showView.setVisibility(View.VISIBLE);
        hideView.setVisibility(View.GONE);
    }
}
