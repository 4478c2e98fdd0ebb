/*
 * Draws a one-pixel divider under each list row and fills the space left below the last row;
 * getItemOffsets reserves that pixel so the divider does not overlap the next row.
 */
package com.dorraro.voice;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

final class ListDividerDecoration extends RecyclerView.ItemDecoration {
    final Paint paint;
    ListDividerDecoration(Paint paint) {
        super();
        this.paint = paint;
    }

    public final void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(0, 0, 0, 1);
    }

    public final void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        int count = parent.getChildCount();
        for(int index = 0; index < count; ++index) {
            View child = parent.getChildAt(index);
            Paint c = this.paint;
            // fill the space below the last item
            if (index == count - 1 && child.getBottom() < parent.getHeight()) {
                c.setColor(-905969664);
                // Starts one pixel below the last row, leaving that row's own divider uncovered.
                canvas.drawRect((float)child.getLeft(), (float)(child.getBottom() + 1), (float)child.getRight(), (float)parent.getHeight(), this.paint);
            }

            // The shared paint is recolored for every divider because the fill above may have
            // changed it.
            c.setColor(1593835520);
            canvas.drawRect((float)child.getLeft(), (float)child.getBottom(), (float)child.getRight(), (float)(child.getBottom() + 1), this.paint);
        }

    }

}
