/*
 * Activity-result callback that expects a Boolean and, when it is true, simulates a click on the
 * view group's child at index 4.
 */
package app.ui;

import android.view.ViewGroup;

import androidx.activity.result.ActivityResultCallback;

public final class ChildClickObserver implements ActivityResultCallback {

	public final ViewGroup viewGroup;

	public ChildClickObserver(ViewGroup viewGroup) {
		this.viewGroup = viewGroup;
	}

	@Override
	public final void onActivityResult(Object result) {
		Boolean granted = (Boolean) result;
		// Null or false results do nothing.
		if (granted != null && granted) {
			viewGroup.getChildAt(4).performClick();
		}
	}
}
