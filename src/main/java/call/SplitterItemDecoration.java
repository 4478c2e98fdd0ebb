/*
 * Draws a themed splitter drawable between list rows. The constructor loads the drawable and a
 * size for it through ThemeManager, and sets orientation to 1, which nothing here changes, so the
 * vertical branches are the ones taken. getItemOffsets reserves the divider's intrinsic height
 * under each row, and onDraw paints the divider in that gap across the list's padded width.
 */
package call;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.theme.ThemeManager;

import live.aha.ui.R;

public final class SplitterItemDecoration extends RecyclerView.ItemDecoration {
    private int orientation;
    private final int dividerSize;
    private Drawable divider;

    public SplitterItemDecoration(Context context) {
        final Drawable drawableOrNull = ThemeManager.getDrawableOrNull(context, R.drawable.splitter);
        this.divider = drawableOrNull;
        this.orientation = 1;
        // onDraw uses dividerSize as the painted thickness, while getItemOffsets reserves the
        // intrinsic height, so the two together set the space left and the space painted.
        this.dividerSize = ThemeManager.resolveIconSize(context, drawableOrNull);
    }

    @Override
    public final void getItemOffsets(final Rect rect, final int n, final RecyclerView recyclerView) {
        final int orientation = this.orientation;
        final Drawable divider = this.divider;
        // Orientation 1 stacks rows, so the space goes under each row; otherwise it goes to the
        // right of each row.
        if (orientation == 1) {
            rect.set(0, 0, 0, divider.getIntrinsicHeight());
            return;
        }
        rect.set(0, 0, divider.getIntrinsicWidth(), 0);
    }

    @Override
    public final void onDraw(final Canvas canvas, final RecyclerView recyclerView) {
        final int orientation = this.orientation;
        final Drawable divider = this.divider;
        if (orientation == 1) {
            final int paddingLeft = recyclerView.getPaddingLeft();
            final int n = recyclerView.getWidth() - recyclerView.getPaddingRight();
            for (int childCount = recyclerView.getChildCount(), i = 0; i < childCount; ++i) {
                final View child = recyclerView.getChildAt(i);
                // The divider's top is the child's bottom plus its bottom margin. For example, a
                // bottom of 200, a margin of 4 and a size of 2 give bounds from 204 to 206.
                final int n2 = ((RecyclerView.LayoutParams) child.getLayoutParams()).bottomMargin + child.getBottom();
                divider.setBounds(paddingLeft, n2, n, this.dividerSize + n2);
                divider.draw(canvas);
            }
        } else {
            final int paddingTop = recyclerView.getPaddingTop();
            final int n3 = recyclerView.getHeight() - recyclerView.getPaddingBottom();
            for (int childCount2 = recyclerView.getChildCount(), j = 0; j < childCount2; ++j) {
                final View child2 = recyclerView.getChildAt(j);
                final int n4 = ((RecyclerView.LayoutParams) child2.getLayoutParams()).rightMargin + child2.getRight();
                divider.setBounds(n4, paddingTop, divider.getIntrinsicHeight() + n4, n3);
                divider.draw(canvas);
            }
        }
    }
}
