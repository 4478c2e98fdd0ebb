/*
 * Click handler that flips the static VoiceMateHelper.includeName flag and shows the new value on
 * the check view. It then forwards the click to the delegate and closes the popup.
 */
package app.ui;

import android.view.View;
import android.widget.CheckedTextView;
import android.widget.PopupWindow;

import com.renlevik.plugin.voicemate.VoiceMateFragment;
import com.renlevik.plugin.voicemate.VoiceMateHelper;

public final class CheckToggleClickListener implements View.OnClickListener {
	public final CheckedTextView checkView;
	public final View.OnClickListener delegate;
	public final PopupWindow popup;

	public CheckToggleClickListener(CheckedTextView checkView, View.OnClickListener view, PopupWindow popup) {
		this.checkView = checkView;
		this.delegate = view;
		this.popup = popup;
	}

	@Override
	public final void onClick(View view) {
		final int defaultFlag = VoiceMateFragment.DEFAULT_FLAG;
		final boolean included = VoiceMateHelper.includeName;
		final CheckedTextView checkText = this.checkView;

		if (included) {
			VoiceMateHelper.includeName = false;
			checkText.setChecked(false);
		} else {
			VoiceMateHelper.includeName = true;
			checkText.setChecked(true);
		}
        // The flag is flipped before the delegate runs, so the delegate sees the new value; the
        // popup is dismissed last.
        delegate.onClick(view);
		popup.dismiss();
	}
}
