/*
 * Vertical, non-reversed LinearLayoutManager that turns off predictive item animations and
 * swallows any IndexOutOfBoundsException thrown during layout, so that layout pass is abandoned
 * instead of crashing the app.
 */
package com.dorraro.voice;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.content.Context;

final class SafeLinearLayoutManager extends LinearLayoutManager {


    public SafeLinearLayoutManager(Context context) {
        super(context, RecyclerView.VERTICAL, false);
    }

    @Override
    public boolean supportsPredictiveItemAnimations() {
        return false;
    }

    @Override
    public void onLayoutChildren(final RecyclerView.Recycler recycler, final RecyclerView.State state) {
        try {
            super.onLayoutChildren(recycler, state);
        } catch (final IndexOutOfBoundsException e) {
            // ignored
        }

    }

}
