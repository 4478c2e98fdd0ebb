/*
 * Gives every grid item the same inset on all four sides. The search tab installs it with 2dp.
 */
package com.velbetro.sayhi.viewhelper;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

final class SearchSpacingDecoration extends RecyclerView.ItemDecoration {
    final int spacing;

    SearchSpacingDecoration(int spacing) {
        super();
        this.spacing = spacing;
    }

    @Override
    public final void getItemOffsets(@NonNull Rect outRect, @NonNull View view,
                                     @NonNull RecyclerView parent,
                                     @NonNull RecyclerView.State state) {
        // Insets add up between neighbours, so 2dp leaves a 4dp gap between tiles and 2dp at the
        // edges.
        outRect.set(spacing, spacing, spacing, spacing);
    }
}
