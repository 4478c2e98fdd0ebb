package com.renlevik.plugin.voicemate;

import android.content.Context;
import android.net.Uri;

import androidx.activity.result.ActivityResultLauncher;
import androidx.fragment.app.FragmentActivity;

import app.ui.CropStarter;
import app.util.AppUtils;

import java.io.File;

import live.aha.ui.R;

/**
 * Hands a file or a result on to the screen that asked for it; kind picks the job and the types of
 * the three objects:
 * <ul>
 * <li>0 (on the player's handler): AudioPlayer, PlayRequest, String[] {key, text} or null: the
 * speech key that requestSpeechKey fetched goes to AudioPlayer.onAudioResolved.</li>
 * <li>1 (on the executor): VoiceMateFragment2, VoiceMessage, File: the reply's mp3 is copied into
 * the share folder under buildShareFileName, then the share chooser opens for its content Uri
 * (ActionRunnable) on the UI thread.</li>
 * <li>2 (on the executor): VoiceMateProfileDialog, Uri, ActivityResultLauncher: the picked image is
 * copied into the cache, then the crop screen starts for that file (CropStarter) on the UI
 * thread.</li>
 * </ul>
 */
public final class UriUploadTask implements Runnable {
    public final Object owner;
    public final Object data;
    public final Object target;
    public final int kind;

    public UriUploadTask(Object owner, Object data, Object target, int kind) {
        this.owner = owner;
        this.data = data;
        this.target = target;
        this.kind = kind;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                VoiceMateFragment.AudioPlayer.onAudioResolved((VoiceMateFragment.AudioPlayer) owner,
                        (VoiceMateFragment.AudioPlayer.PlayRequest) data, (String[]) target);
                return;
            case 1: {
                VoiceMateFragment2 fragment = (VoiceMateFragment2) owner;
                VoiceMateFragment2.VoiceMessage message = (VoiceMateFragment2.VoiceMessage) data;
                File audio = (File) target;
                FragmentActivity activity = fragment.getActivity();
                if (activity == null) {
                    return;
                }
                Uri uri = null;
                try {
                    String name = VoiceMateHelper.buildShareFileName(activity, message.mood);
                    File dir = AppUtils.getShareDir(activity);
                    if (dir != null) {
                        AppUtils.copyFile(audio, new File(dir, name));
                        uri = AppUtils.getShareUri(activity, name);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (uri != null) {
                    activity.runOnUiThread(new ActionRunnable(1, fragment, uri));
                } else {
                    AppUtils.showShortToast(activity, R.string.error_try_later);
                }
                return;
            }
            default: {
                VoiceMateProfileDialog dialog = (VoiceMateProfileDialog) owner;
                Uri picked = (Uri) data;
                @SuppressWarnings("unchecked")
                ActivityResultLauncher<android.content.Intent> cropLauncher = (ActivityResultLauncher<android.content.Intent>) target;
                FragmentActivity activity = dialog.getActivity();
                if (activity == null) {
                    return;
                }
                Context context = activity.getApplicationContext();
                try {
                    File file = new File(context.getCacheDir(), "vm_icon_pick.jpg");
                    AppUtils.copyUriToFile(context, picked, file);
                    activity.runOnUiThread(new CropStarter(dialog, cropLauncher, file, activity));
                } catch (Exception e) {
                    e.printStackTrace();
                    AppUtils.showShortToast(activity, R.string.error_try_later);
                }
            }
        }
    }
}
