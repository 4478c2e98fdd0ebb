/*
 * Ties the sliding panel's state to the window's status bar and the floating buttons. While the
 * panel slides, the status bar's alpha follows the slide offset. When it expands fully, the bar
 * takes colorPrimary and the given FAB is shown. When it collapses, the bar becomes transparent,
 * handleBackPress runs and the controller's FABs are shown. Leaving either of these states hides
 * the matching buttons.
 */
package live.aha.ui;

import android.content.Context;
import android.view.View;
import android.view.Window;

import androidx.core.content.ContextCompat;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

final class PanelColorListener implements SlidingUpPanelLayout.PanelSlideListener {
    final MainBottomController host;
    final FloatingActionButton fab;
    /**
     * Resolved once, in the constructor, from the controller's activity.
     */
    final int statusBarColor;

    PanelColorListener(MainBottomController controller, FloatingActionButton btn) {
        host = controller;
        fab = btn;
        Context ctx = MainBottomController.getActivity(controller);
        statusBarColor = ContextCompat.getColor(ctx, R.color.colorPrimary);
    }

    @Override
    public final void onPanelStateChanged(View panel, SlidingUpPanelLayout.PanelState prev, SlidingUpPanelLayout.PanelState next) {
        SlidingUpPanelLayout.PanelState expanded = SlidingUpPanelLayout.PanelState.EXPANDED;
        if (next.equals(expanded)) {
            Window window = MainBottomController.getActivity(host).getWindow();
            window.setStatusBarColor(statusBarColor);
            fab.show();
        } else if (next.equals(SlidingUpPanelLayout.PanelState.COLLAPSED)) {
            Window window = MainBottomController.getActivity(host).getWindow();
            window.setStatusBarColor(0);
            host.handleBackPress();
            host.setFabsVisible(true);
        }
        // The previous state is checked after the new one. Leaving EXPANDED hides the FAB and
        // returns, so the COLLAPSED check below is skipped.
        if (prev.equals(expanded)) {
            fab.hide();
            return;
        }
        if (prev.equals(SlidingUpPanelLayout.PanelState.COLLAPSED)) {
            host.setFabsVisible(false);
        }
    }

    @Override
    public final void onPanelSlide(View panel, float slideOffset) {
        // Fade the status bar in with the panel's slide offset.
        int alpha = Math.round(slideOffset * 255.0F);
        // slideOffset 0.5 gives alpha Math.round(127.5) = 128, so the bar shows colorPrimary's RGB
        // at 128/255 alpha. An offset of 0 is transparent and 1 is opaque.
        int gray = statusBarColor & 0xFFFFFF;
        int newColor = (alpha << 24) | gray;
        Window window = MainBottomController.getActivity(host).getWindow();
        window.setStatusBarColor(newColor);
    }
}
