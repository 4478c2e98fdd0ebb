package expandable;

import android.os.Bundle;
import android.view.View;
import android.view.ViewParent;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.expandable.ExpandableWidget;

/**
 * Stores the expanded state and the expanded component id hint of an {@code ExpandableWidget}.
 *
 * <p>Instantiate one instance per host view. Use {@link #isExpanded()} to query expansion state.</p>
 */
public final class ExpandableViewState {

    // Expansion state of the host view
    private boolean expanded = false;

    // Id hint saved and restored together with the expanded state
    private int expandedComponentIdHint = 0;

    // Host view (its CoordinatorLayout parent is notified when restored as expanded)
    private final View view;

    /**
     * Creates the state for the given host, which must be a View.
     */
    public ExpandableViewState(ExpandableWidget host) {
        // Throws ClassCastException when the host is not a View, so every ExpandableWidget passed
        // here must be a View.
        this.view = (View) host;
    }

    /**
     * @return The id hint associated with the expanded component when this state was saved.
     */
    public final int getExpandedComponentIdHint() {
        return expandedComponentIdHint;
    }

    /**
     * Whether the host view is currently expanded.
     */
    public final boolean isExpanded() {
        return expanded;
    }

    /**
     * Restore state from a Bundle previously created by {@link #saveState()}.
     */
    public final void restoreState(Bundle state) {
        // Missing keys fall back to collapsed and 0, so an empty Bundle resets both values.
        this.expanded = state.getBoolean("expanded", false);
        this.expandedComponentIdHint = state.getInt("expandedComponentIdHint", 0);

        // The CoordinatorLayout parent is told only on an expanded restore. Nothing is called when
        // the view has no parent yet or a different parent type.
        if (this.expanded) {
            final View v = this.view;
            final ViewParent vp = v.getParent();
            if (vp instanceof CoordinatorLayout)
                ((CoordinatorLayout) vp).dispatchDependentViewsChanged(v);
        }
    }

    /**
     * Persist current state into a Bundle.
     */
    public final Bundle saveState() {
        // Keys must match the ones read in restoreState.
        Bundle bundle = new Bundle();
        bundle.putBoolean("expanded", this.expanded);
        bundle.putInt("expandedComponentIdHint", this.expandedComponentIdHint);
        return bundle;
    }
}
