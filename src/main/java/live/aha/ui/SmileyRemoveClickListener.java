/*
 * Removes the row bound to a SmileyHolder from its SmileyAdapter when clicked. The position is
 * read at click time rather than bind time, so it already reflects earlier moves or removals in
 * the list.
 */
package live.aha.ui;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.velbetro.sayhi.viewhelper.SmileySettingsActivity;

public final class SmileyRemoveClickListener implements View.OnClickListener {
    final SmileySettingsActivity.SmileyAdapter adapter;

    final SmileySettingsActivity.SmileyHolder holder;

    public SmileyRemoveClickListener(SmileySettingsActivity.SmileyAdapter $adapter,
                              SmileySettingsActivity.SmileyHolder $h) {
        super();
        adapter = $adapter;

        holder = $h;
    }


    @Override
    public final void onClick(View view) {
        int adapterPosition = holder.getAdapterPosition();
        // RecyclerView.NO_POSITION is -1, so the < 0 test already covers it. This case occurs
        // while the holder is being removed or a layout is pending.
        if (adapterPosition == RecyclerView.NO_POSITION || adapterPosition < 0) return;
        final SmileySettingsActivity.SmileyAdapter $this = adapter;

        // The item is removed from the backing list before notifyItemRemoved, so the adapter's
        // count already matches when RecyclerView queries it.
        SmileySettingsActivity.SmileyAdapter.getItems($this).remove(adapterPosition);
        $this.notifyItemRemoved(adapterPosition);

    }
}
