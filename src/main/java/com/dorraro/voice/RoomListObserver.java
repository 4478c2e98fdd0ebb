/*
 * Applies each new room list to the adapter after stopping a running refresh spinner; when hosted
 * by a BaseChatRoomListActivity and the adapter held no items before this update, it also posts a
 * RefreshLayoutAction 180 ms later.
 */
package com.dorraro.voice;

import android.os.Handler;

import androidx.lifecycle.Observer;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;

public final class RoomListObserver implements Observer {

    public final BaseChatRoomListActivity.RoomListFragment fragment;
    public final SwipeRefreshLayout refreshLayout;
    public final BaseChatRoomListActivity.RoomListAdapter adapter;

    public RoomListObserver(final BaseChatRoomListActivity.RoomListFragment fragment, final SwipeRefreshLayout refreshLayout, final BaseChatRoomListActivity.RoomListAdapter adapter) {
        this.fragment = fragment;
        this.refreshLayout = refreshLayout;
        this.adapter = adapter;
    }

    @Override
    public void onChanged(Object o) {
        final ArrayList items = (ArrayList) o;
        if (refreshLayout.isRefreshing()) {
            refreshLayout.setRefreshing(false);
        }
        final boolean inListActivity = fragment.getActivity() instanceof BaseChatRoomListActivity;
        // The count is read before updateData, so it reflects the previous list; the first batch
        // after an empty list still schedules the action.
        if (inListActivity && adapter.getItemCount() == 0) {
            new Handler().postDelayed(new RefreshLayoutAction(refreshLayout, 1), 180L);
        }
        adapter.updateData(items);
    }

}
