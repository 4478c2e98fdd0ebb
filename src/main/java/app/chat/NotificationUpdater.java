/*
 * Callback that holds every value NotificationHelper.finishPostMessage needs. On each update it
 * copies its fields into locals and forwards them, together with the update code n. The payload o
 * is not used. All the notification behavior lives in finishPostMessage; this class only keeps the
 * task, builder, manager, channel and flags until the callback runs. Because the fields are final,
 * one instance always forwards the same notification state, whatever code arrives.
 */
package app.chat;

import android.app.NotificationManager;
import android.content.Context;

import call.UpdateCallback;
import app.effect.UserProfile;

public final class NotificationUpdater implements UpdateCallback {
    // Passes its captured notification state and the update code on to NotificationHelper.
    public final UserProfile task;
    public final String key;
    public final androidx.core.app.NotificationCompat.Builder builder;
    public final boolean silent;
    public final Context context;
    public final String channelId;
    public final boolean ongoing;
    public final NotificationManager notificationManager;
    /**
     * Arguments are stored unchanged and in the same order finishPostMessage takes them, apart
     * from the trailing update code.
     */
    public NotificationUpdater(final UserProfile task, final String key, final androidx.core.app.NotificationCompat.Builder builder, final boolean silent, final Context context, final String channelId, final boolean ongoing, final NotificationManager notificationManager) {
        this.task = task;
        this.key = key;
        this.builder = builder;
        this.silent = silent;
        this.context = context;
        this.channelId = channelId;
        this.ongoing = ongoing;
        this.notificationManager = notificationManager;
    }
    @Override
    public final void onUpdate(final int n, final Object o) {
        final UserProfile task = this.task;
        final String key = this.key;
        final androidx.core.app.NotificationCompat.Builder builder = this.builder;
        final boolean silent = this.silent;
        final Context context = this.context;
        final String channelId = this.channelId;
        final boolean ongoing = this.ongoing;
        final NotificationManager notificationManager = this.notificationManager;
        // n is passed last and unchanged, so finishPostMessage alone decides how success and
        // failure codes differ.
        NotificationHelper.finishPostMessage(task, key, builder, silent, context, channelId, ongoing, notificationManager, n);
    }
}
