/*
 * LiveData observer that sets the view group's bottom margin from an int pair.
 */
package app.ui;

import android.view.View;
import android.view.ViewGroup;

import androidx.lifecycle.Observer;

public final class BottomMarginObserver implements Observer {

	public final ViewGroup viewGroup;

	public BottomMarginObserver(ViewGroup viewGroup) {
		this.viewGroup = viewGroup;
	}

	@Override
	public final void onChanged(Object widths) {
		int[] is = (int[]) widths;
		View target = this.viewGroup;
		ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) target.getLayoutParams();
		// Only the second element is used; e.g. {0, 48} sets a 48-pixel bottom margin. The cast
		// requires the group's layout params to support margins.
		layoutParams.bottomMargin = is[1];
		target.setLayoutParams(layoutParams);
	}
}
