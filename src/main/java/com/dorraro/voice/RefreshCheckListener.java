/*
 * Handles a pull-to-refresh on a room list: the loader reloads only when its elapsed time exceeds
 * 60000 ms, and when it does not, the spinner is stopped at once.
 */
package com.dorraro.voice;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

public final class RefreshCheckListener implements SwipeRefreshLayout.OnRefreshListener {

    public final BaseChatRoomListActivity.RoomListFragment fragment;
    public final BaseChatRoomListActivity.RoomListLoader state;
    public final SwipeRefreshLayout refreshLayout;

    public RefreshCheckListener(final BaseChatRoomListActivity.RoomListFragment fragment, final BaseChatRoomListActivity.RoomListLoader state, final SwipeRefreshLayout refreshLayout) {
        super();
        this.fragment = fragment;
        this.state = state;
        this.refreshLayout = refreshLayout;
    }

    @Override
    public void onRefresh() {
        final long elapsed = state.getElapsedMillis();
        // reload at most once a minute
        if (elapsed > 60000L) {
            // False from reload means no load began, so the spinner stops here; on true it keeps
            // spinning and, inside a BaseChatRoomListActivity, the layout is given a background
            // color.
            if (!state.reload()) {
                refreshLayout.setRefreshing(false);
            } else if (fragment.getActivity() instanceof BaseChatRoomListActivity) {
                refreshLayout.setBackgroundColor(0xCA000000);
            }
        } else {
            refreshLayout.setRefreshing(false);
        }
    }

}
