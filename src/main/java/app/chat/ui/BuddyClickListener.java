package app.chat.ui;

import android.view.View;

import common.customview.MyViewHolder;

/**
 * A tap on a row of the buddy picker, handed to its adapter with the row's holder.
 */
final class BuddyClickListener implements View.OnClickListener {
    private final ChatDialogs.BuddySelectDialog.BuddyAdapter adapter;
    private final MyViewHolder holder;

    BuddyClickListener(ChatDialogs.BuddySelectDialog.BuddyAdapter adapter, MyViewHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        ChatDialogs.BuddySelectDialog.BuddyAdapter.onItemClicked(adapter, holder);
    }
}
