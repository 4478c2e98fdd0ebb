/*
 * Labels speed-slider positions as half the index plus 0.5, followed by X: index 0 shows "0.5X"
 * and index 3 shows "2.0X".
 */
package com.renlevik.plugin.voicemate;

import hearsilent.discreteslider.DiscreteSlider;

final class SpeedLabelFormatter extends DiscreteSlider.ValueLabelFormatter {
    public SpeedLabelFormatter() {
    }

    @Override
    public final String getLabel(int i) {
        return ((i * 0.5f) + 0.5f) + "X";
    }
}
