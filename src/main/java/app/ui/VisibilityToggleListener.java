/*
 * Click listener that switches the slider between visible and gone on each click.
 */
package app.ui;

import android.view.View;

import hearsilent.discreteslider.DiscreteSlider;

public final class VisibilityToggleListener implements View.OnClickListener {

	public final DiscreteSlider slider;

	public VisibilityToggleListener(DiscreteSlider slider) {
		this.slider = slider;
	}

	@Override
	public final void onClick(View v) {
		View target = this.slider;
		// Any state other than VISIBLE, including INVISIBLE, counts as hidden, so the click shows
		// the slider; GONE also frees its layout space.
		if (target.getVisibility() == View.VISIBLE) {
			target.setVisibility(View.GONE);
		} else {
			target.setVisibility(View.VISIBLE);
		}
	}
}
