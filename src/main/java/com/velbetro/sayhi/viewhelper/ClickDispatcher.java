/*
 * Routes a list item's click to one of two static handlers chosen by the type code, passing along
 * the stored adapter and view holder.
 */
package com.velbetro.sayhi.viewhelper;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public final class ClickDispatcher implements View.OnClickListener {
    public final RecyclerView.Adapter adapter;
    public final RecyclerView.ViewHolder viewHolder;
    public final int type;

    public ClickDispatcher(RecyclerView.Adapter _adapter,
                           RecyclerView.ViewHolder _viewHolder, int _type) {
        type = _type;
        adapter = _adapter;
        viewHolder = _viewHolder;
    }

    @Override
    public final void onClick(View view) {
        // Type 0 expects an AnimListActivity adapter and holder, and any other value expects
        // SmileySettingsActivity types, so a mismatched pair fails with a ClassCastException at
        // click time.
        switch (type) {
            case 0 -> AnimListActivity.AnimAdapter.showItemMenu((AnimListActivity.AnimAdapter) adapter,
                    (AnimListActivity.AnimViewHolder) viewHolder);
            default ->
                    SmileySettingsActivity.SmileyAdapter.onItemClicked((SmileySettingsActivity.SmileyAdapter) adapter,
                            (SmileySettingsActivity.SmileyHolder) viewHolder);
        }
    }
}
