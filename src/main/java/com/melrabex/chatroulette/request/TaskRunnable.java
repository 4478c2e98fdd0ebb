/*
 * Packs one of several background jobs into a Runnable: kind picks the job, and the generic
 * target, key, payload and holder fields are cast to whatever that job needs. Kind 0 passes image
 * bytes to ImagePicker.processImage, 1 downloads a keyed image and sets it as a view background, 2
 * fetches and caches a friend profile, and any other value loads a match image into a view. The
 * two constructors store the same fields and differ only in the order of key and target.
 */
package com.melrabex.chatroulette.request;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import call.UpdateCallback;
import call.UserUpdateListener;
import app.dispatch.DispatchRunnable2;
import app.effect.AvatarCache;
import common.customview.MyBackgroundDrawable;
import com.velbetro.sayhi.FriendManager;
import com.velbetro.sayhi.SessionManager;
import live.aha.ui.MatchFlipActivity;

import java.io.FileOutputStream;

public final class TaskRunnable implements Runnable {

    /**
     * What each field holds depends on kind; a field whose type does not fit its kind fails with
     * ClassCastException in run().
     */
    public final Object target;
    public final String key;
    public final Object payload;
    public final Object holder;
    // Selects which task run() performs.
    public final int kind;

    public TaskRunnable(Object target, String key, Object payload, Object holder, int kind) {
        this.kind = kind;
        this.target = target;
        this.key = key;
        this.payload = payload;
        this.holder = holder;
    }

    /**
     * Overloads resolve by argument types, so a call that passes two Strings first is ambiguous
     * and does not compile.
     */
    public TaskRunnable(String key, Object target, Object payload, Object holder, int kind) {
        this.kind = kind;
        this.key = key;
        this.target = target;
        this.payload = payload;
        this.holder = holder;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0: {
                // target is the callback, payload the Context and holder the raw image bytes.
                UpdateCallback callback = (UpdateCallback) target;
                String name = key;
                byte[] data = (byte[]) holder;
                Context context = (Context) payload;
                ImagePicker.processImage(context, callback, name, data);
                return;
            }
            case 1: {
                // Downloads the image for the key, saves it to a private file and shows it as the view's background.
                Activity activity = (Activity) target;
                // payload is the cache key for the decoded bitmap, while key names both the
                // download and the private file.
                String k = (String) payload;
                View view = (View) holder;

                // key stays in SessionManager.skipSet for the whole download and is removed again
                // both on empty data and after decoding.
                SessionManager.skipSet.add(key);
                byte[] bytes = null;
                // If saving the file fails the bytes are still decoded and shown, because the
                // catch only logs.
                try {
                    bytes = ImageDownloader.loadBytes(key);
                    if (bytes == null || bytes.length <= 0) {
                        SessionManager.skipSet.remove(key);
                        return;
                    }
                    FileOutputStream fos = activity.openFileOutput(key, Context.MODE_PRIVATE);
                    try {
                        fos.write(bytes);
                    } finally {
                        fos.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (bytes != null) {
                    Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                    if (bitmap != null) {
                        AvatarCache.cacheBitmap(k, bitmap);
                        MyBackgroundDrawable d = new MyBackgroundDrawable(new BitmapDrawable(activity.getResources(), bitmap));
                        activity.runOnUiThread(new DispatchRunnable2(4, view, d));
                    }
                }
                SessionManager.skipSet.remove(key);
                return;
            }
            case 2: {
                // target is the FriendManager, payload the Context and holder the listener for the
                // update.
                FriendManager.fetchAndCacheFriend((FriendManager) target, key, (Context) payload, (UserUpdateListener) holder);
                return;
            }
            default: {
                // Every kind other than 0, 1 and 2 lands here: target is the activity, key the
                // image URL, payload the ImageView and holder its container.
                MatchFlipActivity mfa = (MatchFlipActivity) target;
                String imgUrl = key;
                ImageView imgView = (ImageView) payload;
                ViewGroup container = (ViewGroup) holder;
                MatchFlipActivity.loadImageSafely(mfa, imgUrl, imgView, container);
            }
        }
    }
}
