/*
 * Offsets each RecyclerView item by spacing pixels on both left and right and nothing vertically,
 * so adjacent items in a row sit two spacings apart.
 */
package com.dorraro.voice;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

final class HorizontalSpacingDecoration extends RecyclerView.ItemDecoration {

    final int spacing;

    HorizontalSpacingDecoration(int spacing) {
        this.spacing = spacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        outRect.set(spacing, 0, spacing, 0);
    }

}
