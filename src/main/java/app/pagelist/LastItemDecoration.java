/*
 * Vertical divider decoration, used by the gift dialog's count popup, that reserves no divider
 * space below the final item.
 */
package app.pagelist;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;

final class LastItemDecoration extends DividerItemDecoration
{
    public LastItemDecoration(FragmentActivity activity, int orientation)
    {
        super(activity, orientation);
    }

    // no divider space after the last item
    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state)
    {
        // The last row is the one whose adapter position equals the item count minus one; with
        // five counts, position 4 gets an empty offset rect.
        if (parent.getChildAdapterPosition(view) == state.getItemCount()-1)
        {
            outRect.setEmpty();
        }
        else
        {
            super.getItemOffsets(outRect, view, parent, state);
        }
    }

}
