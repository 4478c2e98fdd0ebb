/*
 * Click listener whose kind, fixed at construction, picks the tap action: enter the default room,
 * or finish the activity.
 */
package app.room;

import android.app.Activity;
import android.view.View;

import com.dorraro.voice.BaseChatRoomListActivity;
import com.dorraro.voice.RoomEffectPreviewActivity;
import com.velbetro.sayhi.SwipeActionBarActivity;

public final class ActivityClickListener implements View.OnClickListener {
    private final int kind;
    private final SwipeActionBarActivity activity;

    public ActivityClickListener(SwipeActionBarActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        // Kind 0 casts the activity to BaseChatRoomListActivity and any other kind casts it to
        // RoomEffectPreviewActivity, so a mismatch throws ClassCastException on tap.
        switch (kind) {
            case 0: BaseChatRoomListActivity.enterDefaultRoom((BaseChatRoomListActivity) activity); break;
            default: ((RoomEffectPreviewActivity) activity).finish(); break;
        }
    }
}
