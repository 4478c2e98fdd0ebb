/*
 * Reacts to scroll-state changes of the chat message list. It may hide the history button with a
 * fade-out. When the user starts a drag, it closes the input helper panel if that is showing, and
 * otherwise hides the keyboard for the input text.
 */
package com.velbetro.sayhi;

import app.util.AppUtils;

import android.view.View;
import android.view.animation.AnimationUtils;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

final class ChatScrollListener extends RecyclerView.OnScrollListener {
    final ChatActivity activity;
    final LinearLayoutManager layoutManager;

    ChatScrollListener(final ChatActivity a, final LinearLayoutManager l) {
        this.activity = a;
        this.layoutManager = l;
    }

    @Override
    public void onScrollStateChanged(final RecyclerView recyclerView, final int newState) {
        final LinearLayoutManager llm = this.layoutManager;
        final int itemPosition = llm.findFirstCompletelyVisibleItemPosition();
        final ChatActivity a = this.activity;
        // Fires only for lists of at least 300 items, while the button is still visible and the first
        // completely visible item is above 0.
        if (itemPosition > 0 && a.adapter.getItemCount() >= 300 && a.historyButton.getVisibility() == View.VISIBLE) {
            // Once the button is GONE, later scroll events fail the VISIBLE test, so the fade runs
            // only once until other code shows the button again.
            a.historyButton.setVisibility(View.GONE);
            a.historyButton.startAnimation(AnimationUtils.loadAnimation(a, android.R.anim.fade_out));
        }
        // Only the dragging state acts here, not settling or idle. A programmatic scrollToPosition
        // therefore leaves the panel and keyboard as they are.
        if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
            if (a.inputBar.inputHelper.isPanelShowing()) {
                a.inputBar.inputHelper.hidePanel();
            } else {
                AppUtils.hideKeyboard(a, a.inputText);
            }
        }
    }
}
