package com.renlevik.plugin.voicemate;

import hearsilent.discreteslider.DiscreteSlider;

final class SpeedLabelFormatter extends DiscreteSlider.g_2 {

	@Override
	public final String a(int value) {
		// Same mapping as the slider listener: index 1 gives "1.0X", and index 3 gives "2.0X".
		float format = value * 0.5f + 0.5f;
		return String.valueOf(format) + "X";
	}

	public SpeedLabelFormatter() {
	}

}
