/*
 * Applies a decoded image to a view in one of two modes, chosen by which constructor built the
 * task. Mode 0 carries a bitmap that ImageFileCallback has already decoded. It runs on the UI
 * thread, sizes the holder's icon view and shows the owner's drawable there. Mode 1 carries a
 * file, so its own run does the file reading and decoding. It caches the result in AvatarCache and
 * posts an AvatarTransitionTask to the UI thread.
 */
package app.effect;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ImageView;

import call.CallViewHolder;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;

public final class BitmapTask implements Runnable {
    /**
     * The three Object fields only have meaning together with mode, and run casts them back to the
     * types its constructor took.
     */
    public final Object target;
    public final Object data;
    public final Activity activity;
    public final int mode;
    public final Object holder;

    public BitmapTask(UserProfile p, File file, Activity ac, ImageView iv) {
        // The file-based constructor always sets mode 1 and the bitmap-based one mode 0; no other
        // value reaches run's switch.
        mode = 1;
        this.target = p;
        this.data = file;
        this.activity = ac;
        this.holder = iv;
    }

    public BitmapTask(final ImageFileCallback ifc, final Activity ac, final Bitmap bm, final CallViewHolder holder) {
        mode = 0;
        this.target = ifc;
        this.activity = ac;
        this.data = bm;
        this.holder = holder;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0: {
                final ImageFileCallback uc = (ImageFileCallback) target;
                Bitmap bm = (Bitmap) data;
                CallViewHolder holder = (CallViewHolder) this.holder;
                PromptItem.fitImageHeight(this.activity, bm, holder.iconView);
                // The drawable comes from the owner, which ImageFileCallback set before posting
                // this task, not from the bm field.
                holder.iconView.setImageDrawable(PromptItem.getImageDrawable(uc.owner));
                holder.iconView.setVisibility(View.VISIBLE);
                return;
            }


            case 1: {
                final UserProfile p = (UserProfile) target;
                final File file = (File) data;
                final ImageView iv = (ImageView) holder;
                try {
                    BufferedInputStream iStream = new BufferedInputStream(new FileInputStream(file));
                    // A file that cannot be decoded gives null, so nothing is cached or posted.
                    Bitmap bm = BitmapFactory.decodeStream(iStream);

                    try {
                        iStream.close();
                    } catch (Exception ignored) {
                    }
                    if (bm != null) {
                        // The bitmap is cached under the user id before the transition is posted.
                        AvatarCache.cacheBitmap(p.userId, bm);
                        activity.runOnUiThread(new UserProfile.AvatarTransitionTask(p, activity, iv, bm));
                    }
                } catch (Exception unlikely) {
                    unlikely.getMessage();
                    unlikely.printStackTrace();
                }
                return;
            }
        }
    }
}
