package com.renlevik.plugin.voicemate;

import android.view.View;

import app.chat.CdnConfig;

/**
 * Toggles the stored history flag of the current message on a background executor. A null message,
 * or one without texts, is ignored.
 */
public final class VoiceMateSendClickListener implements View.OnClickListener {
    public final VoiceMateFragment2 owner;
    public final androidx.lifecycle.v_2 stateData;
    public final androidx.lifecycle.v_2 flagData;

    public VoiceMateSendClickListener(VoiceMateFragment2 owner, androidx.lifecycle.v_2 stateData, androidx.lifecycle.v_2 flagData) {
        this.owner = owner;
        this.stateData = stateData;
        this.flagData = flagData;
    }

    @Override
    public final void onClick(View view) {
        int none = VoiceMateFragment2.NONE;
        VoiceMateFragment2 voiceMateFragment2 = this.owner;
        voiceMateFragment2.getClass();
        VoiceMateFragment2.VoiceMessage current = (VoiceMateFragment2.VoiceMessage) this.stateData.e();
        if (current == null || current.texts == null) {
            return;
        }
        androidx.lifecycle.v_2 flagData = this.flagData;
        Boolean flag = (Boolean) flagData.e();
        // The message time is passed as the row id. flagData serves as the current state and also
        // receives the new value.
        CdnConfig.executor.execute(new ChatHistoryToggleTask(voiceMateFragment2, flag, current.time, current, flagData));
    }
}
