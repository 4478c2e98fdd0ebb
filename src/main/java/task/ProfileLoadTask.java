package task;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import app.chat.action.BlockUserRequest;
import app.effect.AvatarCache;

import call.UpdateCallback;

import com.melrabex.chatroulette.request.JsonRequest;
import com.velbetro.sayhi.FriendManager;

import java.io.File;
import java.util.HashSet;

/**
 * Background work for the friend lists, one job per kind:
 * <ul>
 *   <li>1: unblocks a user (BlockUserRequest with block false) and reports the server result,
 *   or 159 when the request throws;</li>
 *   <li>2: fetches the profiles of a batch of ids through FriendManager.fetchAndCacheFriends;</li>
 *   <li>4: decodes an already downloaded image file, caches the bitmap under its name in
 *   AvatarCache and reports 0 (or 159 when it can't be decoded).</li>
 * </ul>
 * Runs on an executor; callbacks are called on that thread.
 */
public final class ProfileLoadTask implements Runnable {

    private final int kind;
    private final UpdateCallback callback;
    private final Object target;
    private final Object arg;
    private final String key;
    private final Context context;

    /**
     * Kind 1: unblock userId. Kind 4: decode file (an image on disk) and cache it as userId.
     */
    public ProfileLoadTask(int kind, UpdateCallback callback, Object target, String key) {
        this.kind = kind;
        this.callback = callback;
        this.target = target;
        this.arg = null;
        this.key = key;
        this.context = null;
    }

    /**
     * Kind 2: fetch and cache the profiles of ids.
     */
    public ProfileLoadTask(FriendManager manager, HashSet<String> ids, Context context, int kind) {
        this.kind = kind;
        this.callback = null;
        this.target = manager;
        this.arg = ids;
        this.key = null;
        this.context = context;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void run() {
        switch (kind) {
            case 1: {
                int result;
                try {
                    final JsonRequest request = new BlockUserRequest((Activity) target, false, key);
                    result = request.getJSONResult();
                } catch (Exception e) {
                    e.printStackTrace();
                    result = 159;
                }
                if (callback != null) {
                    callback.onUpdate(result, key);
                }
                return;
            }
            case 2:
                FriendManager.fetchAndCacheFriends((FriendManager) target, (HashSet<String>) arg, context);
                return;
            default: {
                Bitmap bitmap = null;
                try {
                    bitmap = BitmapFactory.decodeFile(((File) target).getAbsolutePath());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (bitmap != null) {
                    AvatarCache.cacheBitmap(key, bitmap);
                }
                if (callback != null) {
                    callback.onUpdate(bitmap != null ? 0 : 159, bitmap);
                }
            }
        }
    }
}
