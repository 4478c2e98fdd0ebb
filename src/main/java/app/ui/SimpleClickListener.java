/*
 * Click listener whose mode picks the action on target. Mode 2 dismisses it as an AlertDialog.
 * Mode 3 takes it as a Fragment and closes the main controller's filter panel if that panel is
 * visible. Any other mode does nothing.
 */
package app.ui;

import android.app.Activity;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import live.aha.ui.EffectFilterPanel;
import live.aha.ui.MainActivity;
import live.aha.ui.MainBottomController;

public final class SimpleClickListener implements View.OnClickListener {

	public final Object target;
	public final int mode;

	public SimpleClickListener(Object target, int mode) {
		this.target = target;
		this.mode = mode;
	}

	@Override
	public final void onClick(View v) {
		switch (mode) {
			case 2: {
				((AlertDialog) target).dismiss();
				return;
			}
			case 3: {
				// A tap on the camera page's preview closes the filter panel lying over it.
				final Activity activity = ((Fragment) target).getActivity();
				// A detached fragment returns a null activity, and instanceof rejects it too.
				if (activity instanceof MainActivity) {
					final MainBottomController controller = ((MainActivity) activity).getController();
					// A missing controller or panel ends the tap without action.
					final EffectFilterPanel panel = controller != null ? controller.filterPopup : null;
					if (panel != null && panel.isVisible()) {
						panel.toggleFilter();
					}
				}
				return;
			}
		}
	}
}
