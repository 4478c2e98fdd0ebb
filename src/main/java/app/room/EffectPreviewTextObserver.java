/*
 * LiveData observer that casts each value to ChatRoomDetail and writes its user limit into
 * coinsView and its name into nameView, overwriting both each time.
 */
package app.room;

import android.widget.TextView;

import app.chatroom2.ChatRoomDetail;

import com.dorraro.voice.RoomEffectPreviewActivity;

public final class EffectPreviewTextObserver implements androidx.lifecycle.Observer {
    public EffectPreviewTextObserver(TextView coinsView, TextView nameView) {
        this.coinsView = coinsView;
        this.nameView = nameView;
    }

    public final TextView coinsView;
    public final TextView nameView;

    @Override
    public final void onChanged(Object t) {
        ChatRoomDetail detail = (ChatRoomDetail) t;
        int position = RoomEffectPreviewActivity.DEFAULT_POSITION;
        // Converting to a String makes setText take the value as text; an int passed directly
        // would be read as a string resource id.
        String s = String.valueOf(detail.userLimit);
        coinsView.setText(s);
        String text = detail.name;
        nameView.setText(text);
    }
}
