package com.renlevik.plugin.voicemate;

import android.os.Bundle;

import androidx.fragment.app.e0_2;

public final class ResultResetListener implements e0_2 {
    public final VoiceMateFragment2.VoicePlayer voicePlayer;

    public ResultResetListener(VoiceMateFragment2.VoicePlayer voicePlayer) {
        this.voicePlayer = voicePlayer;
    }

    @Override
    public final void d(Bundle bundle, String str) {
        // Any result turns off auto-resume, whatever the bundle holds.
        int none = VoiceMateFragment2.NONE;
        this.voicePlayer.autoResume = false;
    }
}
