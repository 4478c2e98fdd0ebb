/*
 * Runnable that holds the arguments for AHAFirebaseMessagingService.showNotification and makes
 * that single call when run, so the call can be posted to another thread or executor. All fields
 * are final and set in the constructor, so the call uses the values captured at creation.
 */
package app.listeners;

import android.content.ContentResolver;

import app.effect.UserProfile;

import live.aha.ui.AHAFirebaseMessagingService;

public final class MessageSyncTask implements Runnable {
    public final AHAFirebaseMessagingService service;
    public final String appId;
    public final ContentResolver resolver;
    public final String userId;
    public final long timestamp;
    public final UserProfile callback;

    public MessageSyncTask(AHAFirebaseMessagingService service, String appId, ContentResolver resolver, String userId, long timestamp, UserProfile callback) {
        this.service = service;
        this.appId = appId;
        this.resolver = resolver;
        this.userId = userId;
        this.timestamp = timestamp;
        this.callback = callback;
    }

    @Override
    public void run() {
        AHAFirebaseMessagingService.showNotification(service, appId, resolver, userId, timestamp, callback);
    }
}
