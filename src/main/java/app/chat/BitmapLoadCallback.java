/*
 * Callback that turns a finished file into a scaled bitmap. On code 0 it removes the file name
 * from the shared pending set and decodes that file under CdnConfig.rootDir. It scales the result
 * to size by size pixels and appends it to the shared list. The set and the list come from the
 * constructor and are changed in place, so whoever passed them in sees each change.
 */
package app.chat;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import call.UpdateCallback;
import app.effect.UserProfile;

import java.util.ArrayList;
import java.util.HashSet;

public final class BitmapLoadCallback implements UpdateCallback {
    // Loads a finished image file, scales it to a square of the given size and collects it.
    public final HashSet pendingFiles;
    public final int size;
    public final ArrayList bitmaps;
    public final Context context;
    public BitmapLoadCallback(final HashSet pendingFiles, final int size, final ArrayList bitmaps, final Context context, final UserProfile userProfile) {
        this.pendingFiles = pendingFiles;
        this.size = size;
        this.bitmaps = bitmaps;
        this.context = context;
    }
    @Override
    public final void onUpdate(final int i, final Object o) {
        final HashSet pendingFiles = this.pendingFiles;
        final int size = this.size;
        final ArrayList bitmaps = this.bitmaps;
        // Only code 0 is handled, and then o is a file name relative to CdnConfig.rootDir.
        if (i == 0) {
            try {
                // A non-String o fails this cast before the set is touched; the exception is
                // caught below and only logged.
                final String str = (String) o;
                // The name leaves the pending set before decoding, so a file that fails to decode
                // still counts as no longer pending.
                pendingFiles.remove(str);
                final Bitmap decoded = BitmapFactory.decodeFile(CdnConfig.rootDir + str);
                // decodeFile returns null for a missing or unreadable file; then nothing is added
                // to the list.
                if (decoded != null) {
                    // Scaling ignores aspect ratio: with size 128, a 400x300 image becomes
                    // 128x128, filtered because the last argument is true.
                    final Bitmap scaled = Bitmap.createScaledBitmap(decoded, size, size, true);
                    decoded.recycle();
                    bitmaps.add(scaled);
                }
                pendingFiles.size();
            }
            catch (Exception ex) {
                ex.getMessage();
                ex.printStackTrace();
            }
        }
    }
}
