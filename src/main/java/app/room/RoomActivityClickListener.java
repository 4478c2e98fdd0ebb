/*
 * Whenever the attached view is clicked, opens the mixing dialog of the given chat room activity.
 */
package app.room;

import android.view.View;

import com.dorraro.voice.BaseChatRoomActivity;

public final class RoomActivityClickListener implements View.OnClickListener {
    public final BaseChatRoomActivity activity;

    public RoomActivityClickListener(BaseChatRoomActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        BaseChatRoomActivity.showMixingDialog(activity);
    }
}
