/*
 * Click listener whose int type picks the action: 0 toggles the smiley panel of a
 * BubbleChatActivity.ChatFragment target, and any other value finishes a ChatActivity target.
 */
package app.chat;

import android.view.View;

import androidx.annotation.NonNull;

import com.velbetro.sayhi.BubbleChatActivity;
import com.velbetro.sayhi.ChatActivity;

public final class ChatClickListener implements View.OnClickListener {
    public final Object target;
    public final int type;

    /**
     * target must match type, a ChatFragment for 0 and a ChatActivity otherwise, or onClick throws
     * ClassCastException.
     */
    public ChatClickListener(@NonNull Object target, int type) {
        this.type = type;
        this.target = target;
    }

    @Override
    public void onClick(View v) {
        switch (type) {
            case 0:
                BubbleChatActivity.ChatFragment.toggleSmileyPanel((BubbleChatActivity.ChatFragment) target);
                break;
            default:
                ((ChatActivity) target).finish();
                break;
        }
    }
}
