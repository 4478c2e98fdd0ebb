package com.dorraro.voice;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/**
 * Posted work on a room list's pull-to-refresh layout. Kind 1 brings the list inside it back to
 * its first row (used when the first page arrives into an empty list); any other kind stops the
 * refresh spinner.
 */
final class RefreshLayoutAction implements Runnable {
    final SwipeRefreshLayout layout;
    final int kind;

    RefreshLayoutAction(SwipeRefreshLayout layout, int kind) {
        this.layout = layout;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (kind == 1) {
            for (int i = 0; i < layout.getChildCount(); i++) {
                View child = layout.getChildAt(i);
                if (child instanceof RecyclerView) {
                    ((RecyclerView) child).scrollToPosition(0);
                }
            }
        } else {
            layout.setRefreshing(false);
        }
    }
}
