package live.aha.ui;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

/**
 * Posted once the main screen is laid out: shows a floating button with its grow animation,
 * after order steps of STEP_MS, so the buttons come in one after another.
 */
final class FabShowAnimTask implements Runnable {
    private static final long STEP_MS = 80L;
    final FloatingActionButton fab;
    final int order;

    FabShowAnimTask(FloatingActionButton fab, int order) {
        this.fab = fab;
        this.order = order;
    }

    @Override
    public final void run() {
        // For example order 3 shows the button 240 ms after this runs.
        fab.postDelayed(fab::show, order * STEP_MS);
    }
}
