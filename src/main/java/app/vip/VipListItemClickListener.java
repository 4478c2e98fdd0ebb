/*
 * Forwards a list row's click to VipListAdapter.onItemClicked with the holder it was created for.
 * The clicked position therefore comes from the holder at click time, not from a value fixed when
 * the listener was made.
 */
package app.vip;

import android.view.View;

public final class VipListItemClickListener implements View.OnClickListener {

    public final VipDialogFragment.VipListAdapter adapter;
    public final VipDialogFragment.ListViewHolder holder;

    public VipListItemClickListener(VipDialogFragment.VipListAdapter adapter, VipDialogFragment.ListViewHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public final void onClick(View v) {
        VipDialogFragment.VipListAdapter.onItemClicked(adapter, holder);
    }
}
