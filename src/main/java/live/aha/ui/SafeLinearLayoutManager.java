package live.aha.ui;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Layout manager that swallows IndexOutOfBoundsException during layout, so that layout pass is
 * skipped instead of crashing.
 */
final class SafeLinearLayoutManager extends LinearLayoutManager {

    @Override
    public final boolean X0() {
        return false;
    }

    public SafeLinearLayoutManager(int orientation) {
        super(orientation);
    }

    @Override
    public final void y0(RecyclerView.r_2 recycler, RecyclerView.v_2 state) {
        try {
            super.y0(recycler, state);
        } catch (IndexOutOfBoundsException _e) {
            // layout inconsistencies are ignored instead of crashing
        }
    }
}
