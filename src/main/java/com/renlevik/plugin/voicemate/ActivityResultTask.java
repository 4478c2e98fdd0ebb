package com.renlevik.plugin.voicemate;

import android.content.Context;
import android.net.Uri;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.MutableLiveData;

import app.util.AppUtils;

import java.io.File;

import live.aha.ui.R;

/**
 * Runs on the executor after the crop screen returned (kind 1): the cropped image is copied into
 * the app's own files as the voice mate's custom icon, and its path goes to the profile dialog's
 * icon data, which shows it and stores it when the dialog is confirmed.
 */
public final class ActivityResultTask implements Runnable {
    public final VoiceMateProfileDialog dialog;
    public final Uri uri;
    public final MutableLiveData<String> iconData;
    public final int kind;

    @SuppressWarnings("unchecked")
    public ActivityResultTask(VoiceMateProfileDialog dialog, Uri uri, MutableLiveData iconData, int kind) {
        this.dialog = dialog;
        this.uri = uri;
        this.iconData = iconData;
        this.kind = kind;
    }

    @Override
    public final void run() {
        FragmentActivity activity = dialog.getActivity();
        if (activity == null || uri == null) {
            return;
        }
        Context context = activity.getApplicationContext();
        try {
            File dir = new File(context.getFilesDir(), "voicemate");
            if (!dir.isDirectory() && !dir.mkdirs()) {
                throw new java.io.IOException("no folder " + dir);
            }
            // A new name each time, so the image loaders never show a cached older icon.
            File icon = new File(dir, "icon_" + System.currentTimeMillis() + ".jpg");
            AppUtils.copyUriToFile(context, uri, icon);
            iconData.postValue(icon.getAbsolutePath());
        } catch (Exception e) {
            e.printStackTrace();
            AppUtils.showShortToast(activity, R.string.error_try_later);
        }
    }
}
