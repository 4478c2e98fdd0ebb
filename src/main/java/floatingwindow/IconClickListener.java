/*
 * Click listener for the floating icon that asks FloatingWindowCallbacks to reopen the room
 * through its held activity.
 */
package floatingwindow;

import android.view.View;

public final class IconClickListener implements View.OnClickListener {
	public final FloatingWindowCallbacks manager;

	public IconClickListener(FloatingWindowCallbacks manager) {
		this.manager = manager;
	}

	@Override
	public final void onClick(View v) {
		FloatingWindowCallbacks.openRoom(manager);
	}
}
