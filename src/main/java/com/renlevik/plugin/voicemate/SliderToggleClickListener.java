/*
 * Each click toggles a DiscreteSlider between View.VISIBLE (0) and View.GONE (8).
 */
package com.renlevik.plugin.voicemate;

import android.view.View;

import hearsilent.discreteslider.DiscreteSlider;

public final class SliderToggleClickListener implements View.OnClickListener {
    public final DiscreteSlider slider;
    public final androidx.lifecycle.MutableLiveData visibilityData;
    public final VoiceMateFragment2.VoicePlayer controller;

    public SliderToggleClickListener(DiscreteSlider slider, androidx.lifecycle.MutableLiveData visibilityData, VoiceMateFragment2.VoicePlayer voicePlayer) {
        this.slider = slider;
        this.visibilityData = visibilityData;
        this.controller = voicePlayer;
    }

    @Override
    public final void onClick(View view) {
        int none = VoiceMateFragment2.NONE;
        View slider = this.slider;
        // When the slider is visible it is hidden. When it is hidden, the player's current
        // getSpeed2 value is posted as a one-element float array before the slider is shown, so
        // the data is refreshed every time it appears.
        if (slider.getVisibility() == 0) {
            slider.setVisibility(8);
        } else {
            this.visibilityData.postValue(new float[]{this.controller.getSpeed2()});
            slider.setVisibility(0);
        }
    }
}
