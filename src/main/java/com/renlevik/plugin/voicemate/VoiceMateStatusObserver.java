/*
 * Turns ChatLoader status arrays into UI reactions. values[0] selects the branch, and for status 3
 * the outcome is read from values[2]. Statuses other than 0 to 3 change nothing.
 */
package com.renlevik.plugin.voicemate;

import app.util.AppUtils;

import android.content.Context;

import live.aha.ui.R;

public final class VoiceMateStatusObserver implements androidx.lifecycle.Observer {
    public final VoiceMateFragment2 owner;
    public final androidx.lifecycle.MutableLiveData stateData;
    public final androidx.lifecycle.MutableLiveData progressData;
    public final VoiceMateFragment2.ChatLoader player;
    public final VoiceMateFragment2.VoicePlayer controller;

    public VoiceMateStatusObserver(VoiceMateFragment2 voiceMateFragment2, androidx.lifecycle.MutableLiveData stateData, androidx.lifecycle.MutableLiveData progressData, VoiceMateFragment2.ChatLoader chatLoader, VoiceMateFragment2.VoicePlayer voicePlayer) {
        this.owner = voiceMateFragment2;
        this.stateData = stateData;
        this.progressData = progressData;
        this.player = chatLoader;
        this.controller = voicePlayer;
    }

    @Override
    public final void onChanged(Object data) {
        final int[] values = (int[]) data;
        int none = VoiceMateFragment2.NONE;
        VoiceMateFragment2 voiceMateFragment2 = this.owner;
        voiceMateFragment2.getClass();
        if (values == null || values.length == 0) {
            return;
        }
        int userStatus = values[0];
        androidx.lifecycle.MutableLiveData stateData = this.stateData;
        androidx.lifecycle.MutableLiveData progressData = this.progressData;
        // Status 0 resets the panel: it posts a placeholder message with position -1 and kind 7,
        // and progress {-1, 0}.
        if (userStatus == 0) {
            stateData.postValue(new VoiceMateFragment2.VoiceMessage(-1, 7, null, null, 0L));
            progressData.postValue(new int[]{-1, 0});
        } else {
            // Statuses 1 and 2 post the same placeholder with progress {values[1], 1}, so the
            // array must have at least two entries.
            if (userStatus == 2 || userStatus == 1) {
                stateData.postValue(new VoiceMateFragment2.VoiceMessage(-1, 7, null, null, 0L));
                progressData.postValue(new int[]{values[1], 1});
            }
            // Status 3 takes its outcome from values[2], so that array needs three entries.
            if (userStatus == 3) {
                userStatus = values[2];
                VoiceMateFragment2.ChatLoader chatLoader = this.player;
                // Outcome 6 plays the loader's current message and returns before progress is
                // reset, so the current progress stays in place.
                if (userStatus == 6) {
                    Context context = voiceMateFragment2.getContext();
                    VoiceMateFragment2.VoiceMessage current = chatLoader.getCurrent();
                    this.controller.play(context, current);
                    return;
                }
                // Outcome 1 shows a not-connected toast. Outcome 2 shows a long toast and opens
                // the VIP dialog. Outcomes 4 and 5 republish the current message, and any other
                // outcome shows a try-later toast.
                if (userStatus == 1) {
                    AppUtils.showShortToast(voiceMateFragment2.getActivity(), R.string.error_not_connected);
                } else if (userStatus == 2) {
                    AppUtils.showLongToast(voiceMateFragment2.getActivity(), live.aha.n.voicemate.R.string.voice_mate_daily_limit_reached);
                    VoiceMateHelper.showVipDialog(voiceMateFragment2.getActivity());
                } else if (userStatus == 4 || userStatus == 5) {
                    stateData.postValue(chatLoader.getCurrent());
                } else {
                    AppUtils.showShortToast(voiceMateFragment2.getActivity(), R.string.error_try_later);
                }
                // Every status 3 outcome except 6 ends with progress {-1, 0}.
                progressData.postValue(new int[]{-1, 0});
            }
        }
    }
}
