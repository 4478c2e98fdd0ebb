/*
 * Observes an AnimPack stream and, on every emission, builds a new AnimListActivity.AnimAdapter
 * from the stored activity, the emitted value and the stored callback, then installs it on the
 * RecyclerView.
 */
package com.velbetro.sayhi.viewhelper;

import app.util.AnimPack;

import androidx.annotation.NonNull;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.RecyclerView;

public final  class AnimListObserver implements Observer<AnimPack> {
    @NonNull
    public final AnimListActivity activity;
    @NonNull
    public final AnimListActivity.AnimAdapter.Callback holder;

    @NonNull
    public final RecyclerView recyclerView;


    public AnimListObserver(@NonNull AnimListActivity activity, @NonNull RecyclerView recyclerView, @NonNull AnimListActivity.AnimAdapter.Callback holder) {
        this.activity = activity;
        this.recyclerView = recyclerView;
        this.holder = holder;
    }

    @Override
    public final void onChanged(AnimPack packages) {

        // Each change replaces the old adapter wholesale instead of updating it in place.
        final AnimListActivity.AnimAdapter adapter = new AnimListActivity.AnimAdapter(activity, packages, holder);
        recyclerView.setAdapter(adapter);
    }
}
