/*
 * Uploads a photo and its companion file through PhotoWithThumbnailRequest and, on success, makes
 * the server-returned name the session's current image. On result 0 it reads the "d" field and
 * deletes the previously recorded file under CdnConfig.rootDir when its name differs. It then
 * stores the new name in SessionManager.imageList and caches a bitmap decoded from file under the
 * session user id. Finally it renames file to that name and largeFile to that name plus "_l", then
 * calls the UpdateCallback with 0. Result 122 shows a daily-limit toast when the context is an
 * Activity; other failures and all exceptions only log, and the callback is not called.
 */
package app.chat;

import app.util.AppUtils;
import app.chat.action.PhotoWithThumbnailRequest;
import call.UpdateCallback;

import android.app.Activity;
import android.content.Context;
import android.graphics.BitmapFactory;

import androidx.annotation.NonNull;

import com.velbetro.sayhi.SessionManager;

import java.io.File;

import live.aha.ui.R;

public final class AvatarDownloadTask implements Runnable {
    public final Context context;
    public final File file;
    public final File largeFile;
    public final boolean thumbnail;
    public final UpdateCallback callback;

    /**
     * The first File argument becomes largeFile and the second becomes file; the request receives
     * them in that same order.
     */
    public AvatarDownloadTask(
            @NonNull Context context,
            @NonNull File f,
            @NonNull File file,
            boolean thumbnail,
            @NonNull UpdateCallback callback) {
        this.context = context;
        this.largeFile = f;
        this.file = file;
        this.thumbnail = thumbnail;
        this.callback = callback;
    }

    @Override
    public void run() {
        final var f = this.largeFile;
        final var file = this.file;
        final var thumb = this.thumbnail;
        final var cb = this.callback;
        try {
            final String myUserId;
            try {
                myUserId = SessionManager.userId;
                // With no user id in the session yet, it is loaded from UserPrefs first,
                // because the cached bitmap below is keyed by it.
                if (myUserId == null || myUserId.length() == 0) {
                    SessionManager.userId = UserPrefs.getHiNo(context);
                }
                // myUserId still holds the value read before a possible reload, so the key is
                // taken from the session field afterwards.
                final var myHiNo = SessionManager.userId;
                final PhotoWithThumbnailRequest request = new PhotoWithThumbnailRequest(context, f, file, thumb);
                int rt = request.getJSONResult();
                if (rt == 0) {
                    final String d = request.response.getString("d");
                    final var oldImg = SessionManager.imageList;
                    if (oldImg != null && oldImg.length() > 0) {
                        // Deleting only when the names differ keeps the file when the server
                        // returns the same name again; a null or empty old name means there is
                        // nothing to delete.
                        if (!oldImg.equals(d)) {
                            File oldimg = new File(CdnConfig.rootDir, oldImg);
                            oldimg.delete();
                        }
                    }
                    SessionManager.imageList = d;

                    // A read or decode exception is logged and skipped, so the renames and the
                    // callback still run.
                    try {
                        final var bytes = AppUtils.readFileBytes(file);
                        final var bitmapFromSDCard = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                        SessionManager.cacheBitmap(myHiNo, bitmapFromSDCard);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    final File oldFile = file;
                    // Example: with d = "abc" the main file becomes rootDir/abc and the large file
                    // rootDir/abc_l.
                    oldFile.renameTo(new File(CdnConfig.rootDir, d));
                    f.renameTo(new File(CdnConfig.rootDir, d + "_l"));
                    cb.onUpdate(0, null);
                } else {
                    if (rt == 122) {
                        if (context instanceof Activity a) {
                            AppUtils.showLongToast(a, R.string.error_daily_limit_reached);
                        }

                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();

        }
    }
}
