/*
 * LinearLayoutManager for RecyclerView that turns off predictive item animations and survives
 * IndexOutOfBoundsException during layout, so a list whose adapter and layout disagree skips that
 * layout pass without crashing.
 */
package live.aha.ui;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

final class SafeLinearLayoutManager extends LinearLayoutManager {

    @Override
    public final boolean supportsPredictiveItemAnimations() {
        // Returning false means RecyclerView does not run a predictive pre-layout pass for item
        // animations.
        return false;
    }

    public SafeLinearLayoutManager(int orientation) {
        // LinearLayoutManager does not read the context.
        super(null, orientation, false);
    }

    @Override
    public final void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException _e) {
            // layout inconsistencies are ignored instead of crashing
        }
    }
}
