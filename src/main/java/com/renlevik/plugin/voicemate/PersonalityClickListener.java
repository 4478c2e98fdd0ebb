/*
 * Click listener serving two buttons, chosen by action; both read the current VoiceMessage from
 * messageData. Action 0 hands the message and its audio file to a UriUploadTask on the shared
 * executor. Any other action copies the message's first text to the clipboard for VIP users and
 * shows the VIP prompt to everyone else.
 */
package com.renlevik.plugin.voicemate;

import android.text.TextUtils;
import android.view.View;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import app.chat.CdnConfig;

import com.velbetro.sayhi.ChatDataHelper;

import java.io.File;

import live.aha.ui.R;

import app.util.AppUtils;

public final class PersonalityClickListener implements View.OnClickListener {
    public final int action;
    public final VoiceMateFragment2 fragment;
    public final MutableLiveData messageData;

    public PersonalityClickListener(VoiceMateFragment2 fragment, MutableLiveData messageData, int action) {
        this.action = action;
        this.fragment = fragment;
        this.messageData = messageData;
    }

    @Override
    public final void onClick(View view) {
        int action = this.action;
        LiveData messageData = this.messageData;
        VoiceMateFragment2 voiceMateFragment2 = this.fragment;
        switch (action) {
            case 0: {
                int none = VoiceMateFragment2.NONE;
                VoiceMateFragment2.VoiceMessage voiceMessage = (VoiceMateFragment2.VoiceMessage) messageData.getValue();
                if (voiceMessage != null) {
                    String[] texts = voiceMessage.texts;
                    // Upload needs a non-empty second text; a texts array of length 1 or a blank
                    // texts[1] stops here without any feedback.
                    if (texts != null && texts.length >= 2 && !TextUtils.isEmpty(texts[1])) {
                        File file = voiceMessage.audioFile;
                        // The audio file must already exist on disk, or nothing is queued; the
                        // upload itself runs on the executor, off the main thread.
                        if (file != null && file.exists()) {
                            CdnConfig.executor.execute(new UriUploadTask(voiceMateFragment2, voiceMessage, file, 1));
                        }
                    }
                }
                return;
            }
            default: {
                int none = VoiceMateFragment2.NONE;
                // Non-VIP users get both a toast and the VIP dialog, and nothing is copied.
                if (!ChatDataHelper.isVipUser(voiceMateFragment2.getContext())) {
                    AppUtils.showLongToast(voiceMateFragment2.getActivity(), R.string.vip_only);
                    VoiceMateHelper.showVipDialog(voiceMateFragment2.getActivity());
                } else {
                    VoiceMateFragment2.VoiceMessage voiceMessage = (VoiceMateFragment2.VoiceMessage) messageData.getValue();
                    if (voiceMessage != null) {
                        String[] texts = voiceMessage.texts;
                        if (texts != null) {
                            ChatDataHelper.copyToClipboard(voiceMateFragment2.getActivity(), texts[0]);
                        }
                    }
                }
                return;
            }
        }
    }
}
