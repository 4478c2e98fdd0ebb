/*
 * Switches a chat history row between status 2 and status 1 according to the current flag, updates
 * the message's autoPlay and publishes the opposite flag. VoiceMateSendClickListener creates this
 * task from the flag LiveData's current value and runs it on CdnConfig.executor, so the result
 * goes out through postValue, which works from a background thread.
 */
package com.renlevik.plugin.voicemate;

import android.content.Context;

import com.velbetro.sayhi.ChatDataHelper;

public final class ChatHistoryToggleTask implements Runnable {
    public final VoiceMateFragment2 owner;
    public final Boolean flag;
    public final long duration;
    public final VoiceMateFragment2.VoiceMessage message;
    public final androidx.lifecycle.MutableLiveData liveData;

    public ChatHistoryToggleTask(VoiceMateFragment2 voiceMateFragment2, Boolean flag, long duration, VoiceMateFragment2.VoiceMessage voiceMessage, androidx.lifecycle.MutableLiveData liveData) {
        this.owner = voiceMateFragment2;
        this.flag = flag;
        this.duration = duration;
        this.message = voiceMessage;
        this.liveData = liveData;
    }

    @Override
    public final void run() {
        int none = VoiceMateFragment2.NONE;
        VoiceMateFragment2 voiceMateFragment2 = this.owner;
        Context activity = voiceMateFragment2.getActivity();
        // A detached fragment returns a null activity. The task then does nothing, and both the
        // row and the flag stay as they were.
        if (activity == null) {
            return;
        }
        Boolean flag = this.flag;
        // The duration field is used as the row id passed to updateMyselfStatus; the send listener
        // fills it with the message's time.
        long id = this.duration;
        VoiceMateFragment2.VoiceMessage message = this.message;
        androidx.lifecycle.MutableLiveData liveData = this.liveData;
        // A null flag counts as false. For example, null gives status 2, autoPlay true and TRUE
        // posted, while TRUE gives status 1, autoPlay false and FALSE posted.
        if (flag == null || !flag.booleanValue()) {
            ChatDataHelper.updateMyselfStatus(activity.getContentResolver(), "chatgpt_history", (short) 2, id);
            message.autoPlay = true;
            liveData.postValue(Boolean.TRUE);
        } else {
            ChatDataHelper.updateMyselfStatus(activity.getContentResolver(), "chatgpt_history", (short) 1, id);
            message.autoPlay = false;
            liveData.postValue(Boolean.FALSE);
        }
    }
}
