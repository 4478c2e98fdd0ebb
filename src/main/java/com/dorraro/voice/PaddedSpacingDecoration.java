/*
 * Offsets each RecyclerView item by spacing pixels on the left, right and bottom but not the top,
 * so vertically stacked rows are separated by exactly one spacing.
 */
package com.dorraro.voice;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

final class PaddedSpacingDecoration extends RecyclerView.ItemDecoration {

    final int spacing;

    PaddedSpacingDecoration(int spacing) {
        this.spacing = spacing;
    }


    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        outRect.set(spacing, 0, spacing, spacing);
    }

}
