/*
 * Touch listener that passes each event on the chat input to
 * BubbleChatActivity.ChatFragment.onInputTouch for the held fragment.
 */
package app.chat;

import android.view.MotionEvent;
import android.view.View;

import com.velbetro.sayhi.BubbleChatActivity;

public final class BubbleTouchListener implements View.OnTouchListener {
    public final BubbleChatActivity.ChatFragment holder;

    public BubbleTouchListener(BubbleChatActivity.ChatFragment holder) {
        this.holder = holder;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        BubbleChatActivity.ChatFragment.onInputTouch(holder, event);
        // Returning false leaves the event unconsumed, so the view's own touch handling still
        // runs.
        return false;
    }
}
