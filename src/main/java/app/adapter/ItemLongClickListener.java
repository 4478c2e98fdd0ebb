/*
 * Long-click listener that reads the holder's adapter position when the press happens, passes it
 * to ChatMessageAdapter.selectAndShowDialog and consumes the event.
 */
package app.adapter;

import android.view.View;

import common.customview.MyViewHolder;

final class ItemLongClickListener implements View.OnLongClickListener {
    final MyViewHolder holder;
    final ChatMessageAdapter outer;

    ItemLongClickListener(ChatMessageAdapter outer, MyViewHolder holder) {
        this.outer = outer;
        this.holder = holder;
    }

    @Override
    public boolean onLongClick(View v) {
        final int pos = holder.getAdapterPosition();
        outer.selectAndShowDialog(pos);
        return true;
    }
}
