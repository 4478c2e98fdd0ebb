/*
 * A LiveData observer: each new list replaces the adapter's rows, and the empty text shows only
 * while that list has no item.
 */
package com.renlevik.plugin.voicemate;

import android.view.View;
import android.widget.TextView;

import androidx.lifecycle.Observer;

import java.util.ArrayList;

/**
 * Shows the loaded favourites in the list, or the empty text when there are none.
 */
public final class FavouriteListObserver implements Observer<ArrayList<FavouriteListDialog.FavouriteItem>> {
    public final TextView emptyView;
    public final FavouriteListDialog.FavouriteAdapter adapter;

    public FavouriteListObserver(TextView emptyView, FavouriteListDialog.FavouriteAdapter adapter) {
        this.emptyView = emptyView;
        this.adapter = adapter;
    }

    @Override
    public final void onChanged(ArrayList<FavouriteListDialog.FavouriteItem> items) {
        // A null value leaves both the rows and the empty text as they were.
        if (items == null) {
            return;
        }
        adapter.updateList(items);
        emptyView.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
    }
}
