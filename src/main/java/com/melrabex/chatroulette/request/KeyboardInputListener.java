package com.melrabex.chatroulette.request;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.core.view.inputmethod.InputContentInfoCompat;

import com.velbetro.sayhi.TaskRunnable2;

import call.UpdateCallback;
import common.customview.MyEditText;

/**
 * Content the keyboard commits into the chat input. A GIF the keyboard links on the web goes out
 * as a GIF message ("T://" and the link) through the callback; a picture it only hands over as a
 * content URI is stored and sent like a picture picked from the gallery.
 */
public final class KeyboardInputListener implements MyEditText.KeyBoardInputCallbackListener {
    private final Activity activity;
    private final UpdateCallback callback;

    public KeyboardInputListener(Activity activity, UpdateCallback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    @Override
    public void onCommitContent(InputContentInfoCompat info, int flags, Bundle opts) {
        final Uri link = info.getLinkUri();
        if (link != null && ("https".equals(link.getScheme()) || "http".equals(link.getScheme()))) {
            callback.onUpdate(0, "T://" + link);
            return;
        }
        final Uri content = info.getContentUri();
        if (content != null) {
            new Thread(new TaskRunnable2(2, activity, new Intent().setData(content))).start();
        }
    }
}
