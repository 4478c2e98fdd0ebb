/*
 * Passes every editor action from a text field to BaseChatRoomActivity.onEditorAction and returns
 * true. Returning true tells Android the action was consumed, so the default handling does not
 * run.
 */
package app.room;

import android.view.KeyEvent;
import android.widget.TextView;

import com.dorraro.voice.BaseChatRoomActivity;

public final class RoomEditorActionListener implements TextView.OnEditorActionListener {
    public final BaseChatRoomActivity activity;

    public RoomEditorActionListener(BaseChatRoomActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
        BaseChatRoomActivity.onEditorAction(activity, view, actionId, event);
        return true;
    }
}
