package com.renlevik.plugin.voicemate;

import hearsilent.discreteslider.DiscreteSlider;

final class SpeedLabelFormatter extends DiscreteSlider.g_2 {
    public SpeedLabelFormatter() {
    }

    /**
     * Same mapping as the saved speed, e.g. index 2 shows "1.5X".
     */
    @Override
    public final String a(int i) {
        return ((i * 0.5f) + 0.5f) + "X";
    }
}
