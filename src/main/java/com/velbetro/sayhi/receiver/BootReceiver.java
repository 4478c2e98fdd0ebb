/*
 * Broadcast receiver for three actions. After boot it reports status and reschedules the alarm.
 * After a package update it reports status and re-sends the messaging token. On "live.aha.nmsg" it
 * sends a notification reply, reading a chat id of the form user_age_session and the text from a
 * plain extra or the RemoteInput result. The reply goes to FriendManager with a
 * ReceiverSendCallback that reports the outcome. Every exception inside onReceive is caught and
 * printed, not propagated.
 */
package com.velbetro.sayhi.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.work.impl.TokenSendListener;

import app.chat.NotificationHelper;
import app.chat.UserPrefs;
import app.effect.UserProfile;

import com.google.firebase.messaging.FirebaseMessaging;
import com.velbetro.sayhi.FriendManager;
import com.velbetro.sayhi.SessionManager;

import common.utils.Alarm;

import live.aha.ui.Tracking;
import live.aha.ui.TrackingInstant;

public class BootReceiver extends BroadcastReceiver {

    /**
     * Result code treated as success; ReceiverSendCallback compares send results against it.
     */
    public static final int NO_ERROR_CODE;

    private static void sendReply(Context context, String chatId, CharSequence content,
            UserProfile message) {
        if (content.length() == 0) {
            return;
        }

        final String target;
        // A target language is passed only when UserPrefs.isTlsEnabled accepts the profile's
        // language; otherwise sendAction gets null.
        if (UserPrefs.isTlsEnabled(context,message.getLanguage())) {
            target = message.getLanguage();
        } else {
            target = null;
        }


        FriendManager.getInstance().sendAction(context, chatId, content.toString(), false, target,
                new ReceiverSendCallback(context,chatId, message));

    }

    @Override
    public final void onReceive(final Context appContext, Intent intent) {
        try {
            final String action = intent.getAction();
            // A null action makes equals throw NullPointerException, which the outer catch
            // absorbs.
            if (action.equals(Intent.ACTION_BOOT_COMPLETED)) {
                Tracking.sendStatus(appContext, SessionManager.getInstance(appContext));
                new Alarm();
                Alarm.schedule(appContext);
            } else if (action.equals(Intent.ACTION_MY_PACKAGE_REPLACED)) {
                Tracking.sendStatus(appContext, SessionManager.getInstance(appContext));
                FirebaseMessaging.getInstance().getToken().addOnCompleteListener(
                        new TokenSendListener(appContext));
            } else if (TextUtils.equals(action, "live.aha.nmsg")) {
                final String chatId = intent.getStringExtra("live.aha.dt");
                CharSequence charSequence;
                if (intent.hasExtra("live.aha.dt2")) {
                    charSequence = intent.getStringExtra("live.aha.dt2");
                } else {
                    Bundle results = androidx.core.app.RemoteInput.getResultsFromIntent(intent);
                    if (results != null) {
                        charSequence = results.getCharSequence("ktReply");
                    } else {
                        charSequence = "";
                    }
                }
                // A reply needs an underscore-separated chat id and text that is not blank;
                // whitespace-only text is dropped.
                if (chatId == null || chatId.indexOf("_") == -1
                        || TextUtils.isEmpty(charSequence)
                        || charSequence.toString().trim().length() == 0) {
                    return;
                }
                // Example: "u42_25_7" gives userId "u42", age 25 and session 7. Fewer than three
                // parts or a non-numeric field throws, and the outer catch absorbs it.
                final String[] p = chatId.split("_");
                final String userId = p[0];
                final int age = Integer.valueOf(p[1]);
                final Long sessionId = Long.valueOf(p[2]);

                final UserProfile message = new UserProfile(userId, "", age);

                if (TrackingInstant.isLoggedIn()) {
                    sendReply(appContext, userId, charSequence, message);
                } else {
                    // When not logged in, the reply is sent only if a last age is stored;
                    // otherwise this user's notification is cancelled and nothing is sent.
                    if (UserPrefs.isLastAgeUnset(appContext)) {
                        NotificationHelper.cancelNotification(appContext, userId);
                        return;
                    }
                    sendReply(appContext, userId, charSequence, message);
                }
                Tracking.sendStatus(appContext, SessionManager.getInstance(appContext));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    static {
        NO_ERROR_CODE = 0;
    }
}
