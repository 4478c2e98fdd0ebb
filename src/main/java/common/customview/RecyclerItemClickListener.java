package common.customview;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Forwards a tap to a static handler of the wrapped adapter with its view holder.
 * The {@link #type} field selects the handler:
 * <ul>
 *   <li>{@code 0} — {@link MemberListDialog.FollowListAdapter#onAddAdminClick};</li>
 *   <li>any other value — {@link RoomSearchDialog.RoomListAdapter#onItemClick}.</li>
 * </ul>
 */
public final class RecyclerItemClickListener implements View.OnClickListener {

    public final int type;
    public final RecyclerView.Adapter adapter;
    /**
     * The holder captured at construction is what gets passed on, not one looked up from the
     * tapped view.
     */
    public final RecyclerView.ViewHolder holder;

    public RecyclerItemClickListener(RecyclerView.Adapter adapter, RecyclerView.ViewHolder holder, int type) {
        this.type = type;
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public void onClick(View view) {
        // Adapter and holder must belong to the same branch: FollowListAdapter with ItemVH for 0,
        // RoomListAdapter with RoomItemVH otherwise.
        switch (type) {
        case 0:
            ((MemberListDialog.FollowListAdapter) adapter).onAddAdminClick((MemberListDialog.ItemVH) holder, view);
            break;
        default:
            ((RoomSearchDialog.RoomListAdapter) adapter).onItemClick(
                    (RoomSearchDialog.RoomItemVH) holder, view);
            break;
        }
    }
}
