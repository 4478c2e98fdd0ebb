/*
 * Item decoration that gives every RecyclerView item a fixed horizontal margin, in pixels.
 */
package com.dorraro.voice;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

final class SeatSpacingDecoration extends RecyclerView.ItemDecoration {
    final int spacing;
    SeatSpacingDecoration(int spacing) {
        this.spacing = spacing;
    }

    @Override
    public final void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);

        // Replaces whatever the super call set. Each item gets spacing on its left and right, so
        // neighbours end up 2×spacing apart, with no vertical gap.
        outRect.set(spacing, 0, spacing, 0);



    }

}
