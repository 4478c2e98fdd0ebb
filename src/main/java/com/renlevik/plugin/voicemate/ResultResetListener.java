/*
 * Fragment result listener that turns off the voice player's autoResume flag for any result key or
 * bundle content.
 */
package com.renlevik.plugin.voicemate;

import android.os.Bundle;

import androidx.fragment.app.FragmentResultListener;

public final class ResultResetListener implements FragmentResultListener {
    public final VoiceMateFragment2.VoicePlayer voicePlayer;

    public ResultResetListener(VoiceMateFragment2.VoicePlayer voicePlayer) {
        this.voicePlayer = voicePlayer;
    }

    @Override
    public final void onFragmentResult(String str, Bundle bundle) {
        int none = VoiceMateFragment2.NONE;
        this.voicePlayer.autoResume = false;
    }
}
