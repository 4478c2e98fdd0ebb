/*
 * Click listener bound to one row holder that forwards each click to
 * ChatMessageAdapter.onItemClick with that holder, not the clicked view.
 */
package app.adapter;

import android.view.View;

import common.customview.MyViewHolder;

final class ItemClickListener implements View.OnClickListener {
    final MyViewHolder holder;
    final ChatMessageAdapter outer;
    ItemClickListener(ChatMessageAdapter outer, MyViewHolder holder) {
        this.outer = outer;
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        outer.onItemClick(holder);
    }
}
