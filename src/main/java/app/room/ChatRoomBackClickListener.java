/*
 * Dialog button listener that calls BaseChatRoomActivity.refreshRoom for its stored activity,
 * whichever button was pressed; neither the dialog nor the button index is passed on.
 */
package app.room;

import android.content.DialogInterface;

import com.dorraro.voice.BaseChatRoomActivity;

public final class ChatRoomBackClickListener implements DialogInterface.OnClickListener {

    public final BaseChatRoomActivity activity;
    public ChatRoomBackClickListener(BaseChatRoomActivity activity) {
        this.activity = activity;
    }
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        BaseChatRoomActivity.refreshRoom(
                activity);
    }
}
