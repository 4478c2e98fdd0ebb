/*
 * Click listener for the OK button of the history-clearing confirmation alert. It passes the
 * values captured when the alert was built to VoiceMateProfileDialog.applyAfterConfirm.
 */
package com.renlevik.plugin.voicemate;

import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.MutableLiveData;

import hearsilent.discreteslider.DiscreteSlider;

public final class DialogConfirmListener implements View.OnClickListener {
    public final VoiceMateProfileDialog profileDialog;
    public final AlertDialog alertDialog;
    public final DiscreteSlider slider;
    /**
     * Voice that was checked in the radio group when the profile dialog's OK was pressed.
     */
    public final VoiceMateHelper.VoiceItem voiceItem;
    /**
     * Voice id saved before this change; persistProfile compares it with the chosen voice to
     * decide whether the selection is written.
     */
    public final int savedVoiceId;
    public final EditText nameText;
    public final MutableLiveData iconData;

    public DialogConfirmListener(VoiceMateProfileDialog profileDialog, AlertDialog alertDialog, DiscreteSlider slider, VoiceMateHelper.VoiceItem voiceItem, int savedVoiceId, EditText nameText, MutableLiveData iconData) {
        this.profileDialog = profileDialog;
        this.alertDialog = alertDialog;
        this.slider = slider;
        this.voiceItem = voiceItem;
        this.savedVoiceId = savedVoiceId;
        this.nameText = nameText;
        this.iconData = iconData;
    }

    @Override
    public final void onClick(View view) {
        VoiceMateProfileDialog.applyAfterConfirm(this.profileDialog, this.alertDialog, this.slider, this.voiceItem, this.savedVoiceId, this.nameText, this.iconData);
    }
}
