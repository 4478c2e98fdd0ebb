/*
 * If the profile image load reports code 0 and a bitmap can be read, the bitmap is cached in
 * AvatarCache under key and set as the large icon. With any code, the builder's sound is then
 * cleared and the notification is posted under an id derived from the user id.
 */
package app.chat;

import android.app.Notification;
import android.app.NotificationManager;
import android.graphics.Bitmap;

import call.UpdateCallback;
import app.effect.AvatarCache;
import app.effect.UserProfile;

// Shows the message notification for a sender, with the sender's picture as large icon once loaded.
final class NotificationPostCallback implements UpdateCallback {
    final UserProfile task;
    final String key;
    final androidx.core.app.NotificationCompat.Builder builder;
    final NotificationManager notificationManager;
    NotificationPostCallback(final UserProfile task, final String key, final androidx.core.app.NotificationCompat.Builder builder, final NotificationManager notificationManager) {
        this.task = task;
        this.key = key;
        this.builder = builder;
        this.notificationManager = notificationManager;
    }
    @Override
    public final void onUpdate(final int n, final Object o) {
        final UserProfile task = this.task;
        final androidx.core.app.NotificationCompat.Builder builder = this.builder;
        if (n == 0) {
            final Bitmap loadImageBitmap = task.loadImageBitmap();
            if (loadImageBitmap != null) {
                AvatarCache.cacheBitmap(this.key, loadImageBitmap);
                builder.setLargeIcon(loadImageBitmap);
            }
        }
        try {
            // A failure while clearing the sound is ignored, so the notification is still built
            // and posted.
            builder.setSound(null);
        }
        catch (Exception ex) { }
        final Notification notification = builder.build();
        // The id is userId.hashCode(), so a later post for the same user replaces the earlier
        // notification instead of adding a second one.
        this.notificationManager.notify(task.userId.hashCode(), notification);
    }
}
