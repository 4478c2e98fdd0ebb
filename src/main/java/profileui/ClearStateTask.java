/*
 * Runnable that clears the cached avatar preference and removes the current user's entry from the
 * in-memory avatar bitmap cache.
 */
package profileui;

import app.chat.ChatPrefs;
import app.effect.AvatarCache;

import com.velbetro.sayhi.SessionManager;

public final class ClearStateTask implements Runnable {
    @Override
    public final void run() {
        ChatPrefs.clearCachedAvatar();

        final String userId = SessionManager.userId;
        AvatarCache.bitmapCache.remove(userId);
    }
}
