package com.dorraro.voice;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Adds spacing px left and right of each seat and nothing vertically, so neighbouring seats end up
 * 2 × spacing apart.
 */
final class SeatSpacingDecoration extends RecyclerView.ItemDecoration {

    final int spacing;

    SeatSpacingDecoration(final int spacing) {
        this.spacing = spacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        outRect.set(spacing, 0, spacing, 0);
    }
}
