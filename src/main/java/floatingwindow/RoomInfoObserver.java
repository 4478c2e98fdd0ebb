/*
 * LiveData observer bound to one activity that casts each room detail value to ChatRoomDetail and
 * forwards it to FloatingWindowCallbacks.bindRoomInfo; null values leave the icon unchanged.
 */
package floatingwindow;

import android.app.Activity;

import androidx.lifecycle.Observer;

import app.chatroom2.ChatRoomDetail;

public final class RoomInfoObserver implements Observer {
	public final FloatingWindowCallbacks manager;
	public final Activity activity;

	public RoomInfoObserver(FloatingWindowCallbacks manager, Activity activity) {
		this.manager = manager;
		this.activity = activity;
	}

	@Override
	public final void onChanged(Object value) {
		FloatingWindowCallbacks.bindRoomInfo(manager, activity, (ChatRoomDetail) value);
	}
}
