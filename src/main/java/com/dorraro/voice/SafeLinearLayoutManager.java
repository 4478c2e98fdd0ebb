package com.dorraro.voice;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

final class SafeLinearLayoutManager extends LinearLayoutManager {


    public SafeLinearLayoutManager(int horizontal) {
        super(horizontal);
    }

    @Override
    public boolean supportsPredictiveItemAnimations() {
        return false;
    }

    /**
     * IndexOutOfBoundsException during layout is swallowed, so that pass is abandoned instead of
     * crashing.
     */
    @Override
    public void onLayoutChildren(final RecyclerView.Recycler recycler, final RecyclerView.State state) {
        try {
            super.onLayoutChildren(recycler, state);
        } catch (final IndexOutOfBoundsException e) {
            // ignored
        }

    }

}
