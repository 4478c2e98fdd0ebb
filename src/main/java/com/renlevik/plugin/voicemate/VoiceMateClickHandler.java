/*
 * Click listener for the voice message panel. It reads the current VoiceMessage from stateData at
 * click time rather than keeping its own copy.
 */
package com.renlevik.plugin.voicemate;

import app.chat.CdnConfig;
import app.ui.UiThreadUpdateCallback;
import app.util.AppUtils;
import app.util.MediaFileSaveTask;

import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import java.io.File;

import live.aha.n.voicemate.R;

/**
 * Two roles chosen by tag. With 0, the click toggles playback and extra is a VoicePlayer. Any
 * other tag saves the message audio to the Music directory, and extra is an androidx.activity.result.ActivityResultLauncher.
 */
public final class VoiceMateClickHandler implements View.OnClickListener {
    public final int tag;
    public final VoiceMateFragment2 owner;
    public final androidx.lifecycle.MutableLiveData stateData;
    public final Object extra;

    public VoiceMateClickHandler(VoiceMateFragment2 owner, androidx.lifecycle.MutableLiveData stateData, Object extra, int tag) {
        this.tag = tag;
        this.owner = owner;
        this.stateData = stateData;
        this.extra = extra;
    }

    @Override
    public final void onClick(View view) {
        int tag = this.tag;
        VoiceMateFragment2 owner = this.owner;
        Object extra = this.extra;
        androidx.lifecycle.LiveData stateData = this.stateData;
        switch (tag) {
            case 0 -> {
                final VoiceMateFragment2.VoicePlayer player = (VoiceMateFragment2.VoicePlayer) extra;
                int none = VoiceMateFragment2.NONE;
                owner.getClass();
                // A message whose kind is 4 or 5, or that lacks a non-empty audio file, is refused
                // with a toast. A null value skips this check and falls through to the player
                // state.
                if (stateData.getValue() != null && (((VoiceMateFragment2.VoiceMessage) stateData.getValue()).kind == 4 || ((VoiceMateFragment2.VoiceMessage) stateData.getValue()).kind == 5 || ((VoiceMateFragment2.VoiceMessage) stateData.getValue()).audioFile == null || ((VoiceMateFragment2.VoiceMessage) stateData.getValue()).audioFile.length() == 0)) {
                    AppUtils.showShortToast(owner.getActivity(), R.string.voice_mate_voice_not_available);
                    return;
                } else {
                    // Player state 5 pauses, and states 4 and 6 resume. Any other state ignores
                    // the click.
                    if (player.state == 5) {
                        player.pause();
                        return;
                    }
                    if (player.state == 4) {
                        player.resume();
                        return;
                    } else if (player.state == 6) {
                        player.resume();
                        return;
                    } else {
                        return;
                    }
                }
            }
            default -> {
                final androidx.activity.result.ActivityResultLauncher permissionLauncher = (androidx.activity.result.ActivityResultLauncher) extra;
                int none = VoiceMateFragment2.NONE;
                owner.getClass();
                // In the save branch, each guard below returns silently without a toast.
                VoiceMateFragment2.VoiceMessage message = (VoiceMateFragment2.VoiceMessage) stateData.getValue();
                if (message != null) {
                    String[] texts = message.texts;
                    // A non-empty second text entry is required. For example, texts {a, ""} stops
                    // here.
                    if (texts != null && texts.length >= 2 && !TextUtils.isEmpty(texts[1])) {
                        File file = message.audioFile;
                        if (file != null && file.exists()) {
                            FragmentActivity activity = owner.getActivity();
                            if (activity == null) {
                                return;
                            }
                            // The output file name is built from the activity and the message's
                            // mood.
                            String fileName = VoiceMateHelper.buildShareFileName(activity, message.mood);
                            // Below API 29, writing to shared storage needs
                            // WRITE_EXTERNAL_STORAGE. If it is not granted (checkSelfPermission
                            // returns something other than 0), the launcher requests it and this
                            // click ends without saving.
                            if (Build.VERSION.SDK_INT < 29 && androidx.core.content.ContextCompat.checkSelfPermission(activity, "android.permission.WRITE_EXTERNAL_STORAGE") != 0) {
                                permissionLauncher.launch("android.permission.WRITE_EXTERNAL_STORAGE");
                                return;
                            }
                            // A UiThreadUpdateCallback built from the fragment and activity is
                            // handed to the save task.
                            UiThreadUpdateCallback callback = new UiThreadUpdateCallback(owner, activity);
                            // The file is checked again just before queuing. The copy then runs on
                            // CdnConfig.executor with MIME type audio/mpeg, off the UI thread.
                            if (file.exists()) {
                                CdnConfig.executor.execute(new MediaFileSaveTask(fileName, "audio/mpeg", Environment.DIRECTORY_MUSIC, activity, file, callback));
                                return;
                            }
                            return;
                        }
                        return;
                    }
                    return;
                }
                return;
            }
        }
    }
}
