/*
 * Click listener that forwards any click to the static BubbleChatActivity.ChatFragment.sendInput
 * for the fragment given at construction, whichever view was clicked.
 */
package app.chat;

import android.view.View;

import com.velbetro.sayhi.BubbleChatActivity;

public final class BubbleClickListener implements View.OnClickListener {
    public final BubbleChatActivity.ChatFragment holder;

    public BubbleClickListener(BubbleChatActivity.ChatFragment holder) {
        this.holder = holder;
    }

    @Override
    public void onClick(View v2) {
        BubbleChatActivity.ChatFragment.sendInput(holder);
    }
}
