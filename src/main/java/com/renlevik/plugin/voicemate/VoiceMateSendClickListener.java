/*
 * Each click runs a ChatHistoryToggleTask on CdnConfig.executor for the message currently held in
 * stateData, so the database write happens off the UI thread.
 */
package com.renlevik.plugin.voicemate;

import android.view.View;

import app.chat.CdnConfig;

public final class VoiceMateSendClickListener implements View.OnClickListener {
    public final VoiceMateFragment2 owner;
    public final androidx.lifecycle.MutableLiveData stateData;
    public final androidx.lifecycle.MutableLiveData flagData;

    public VoiceMateSendClickListener(VoiceMateFragment2 owner, androidx.lifecycle.MutableLiveData stateData, androidx.lifecycle.MutableLiveData flagData) {
        this.owner = owner;
        this.stateData = stateData;
        this.flagData = flagData;
    }

    @Override
    public final void onClick(View view) {
        int none = VoiceMateFragment2.NONE;
        VoiceMateFragment2 voiceMateFragment2 = this.owner;
        voiceMateFragment2.getClass();
        VoiceMateFragment2.VoiceMessage current = (VoiceMateFragment2.VoiceMessage) this.stateData.getValue();
        // If there is no message, or the message has no texts, there is nothing to toggle.
        if (current == null || current.texts == null) {
            return;
        }
        androidx.lifecycle.MutableLiveData flagData = this.flagData;
        // The flag may be null, which the task treats as false. The message's time is passed in
        // the task's duration slot and is used there as the row id.
        Boolean flag = (Boolean) flagData.getValue();
        CdnConfig.executor.execute(new ChatHistoryToggleTask(voiceMateFragment2, flag, current.time, current, flagData));
    }
}
