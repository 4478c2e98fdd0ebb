/*
 * Fragment result listener that posts false to flagData when the result refers to the message
 * currently shown. The result carries a timestamp under the referrer extra key, and it is compared
 * with the current VoiceMessage's time.
 */
package com.renlevik.plugin.voicemate;

import android.os.Bundle;

import androidx.fragment.app.FragmentResultListener;
import androidx.lifecycle.MutableLiveData;

public final class ReferrerResultListener implements FragmentResultListener {
    public final MutableLiveData messageData;
    public final MutableLiveData flagData;

    public ReferrerResultListener(MutableLiveData messageData, MutableLiveData flagData) {
        this.messageData = messageData;
        this.flagData = flagData;
    }

    @Override
    public final void onFragmentResult(String str, Bundle bundle) {
        int none = VoiceMateFragment2.NONE;
        // The key check matters because getLong returns 0 for a missing key, which would match a
        // message whose time is 0.
        if (bundle.containsKey("android.intent.extra.REFERRER")) {
            long time = bundle.getLong("android.intent.extra.REFERRER");
            VoiceMateFragment2.VoiceMessage voiceMessage = (VoiceMateFragment2.VoiceMessage) this.messageData.getValue();
            if (voiceMessage != null && voiceMessage.time == time) {
                this.flagData.postValue(Boolean.FALSE);
            }
        }
    }
}
