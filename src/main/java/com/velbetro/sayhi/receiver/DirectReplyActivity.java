/*
 * Activity form of the notification reply. It parses the same chat id and reply text as
 * BootReceiver and sends through FriendManager with a DirectReplyCallback, which later shows the
 * result and finishes the activity. On invalid input, or when logged out with no last age stored,
 * it finishes at once without sending.
 */
package com.velbetro.sayhi.receiver;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.RemoteInput;

import app.chat.NotificationHelper;
import app.chat.UserPrefs;
import app.effect.UserProfile;

import com.velbetro.sayhi.FriendManager;
import com.velbetro.sayhi.SessionManager;

import live.aha.ui.Tracking;
import live.aha.ui.TrackingInstant;

public class DirectReplyActivity extends AppCompatActivity {

    /**
     * Success code that ReplyResultRunnable checks before showing an error toast.
     */
    public static final int NO_ERROR;
    private void sendReply(String chatId, CharSequence content,
                           UserProfile message) {
        if (content.length() == 0) {
            return;
        }
        final String target;
        if (UserPrefs.isTlsEnabled(this,message.getLanguage())) {
            target = message.getLanguage();
        } else {
            target = null;
        }
        FriendManager.getInstance().sendAction(this, chatId, content.toString(), false, target,
                new DirectReplyCallback(this,message, chatId));

    }

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = this.getIntent();
        final String chatId = intent.getStringExtra("live.aha.dt");
        final CharSequence charSequence;
        if (intent.hasExtra("live.aha.dt2")) {
            charSequence = intent.getStringExtra("live.aha.dt2");
        } else {
            Bundle results = RemoteInput.getResultsFromIntent(intent);
            if (results != null) {
                charSequence = results.getCharSequence("ktReply");
            } else {
                charSequence = "";
            }
        }
        // Null text is checked explicitly; empty or whitespace-only text is stopped by the
        // trimmed-length test.
        if (chatId == null || chatId.indexOf("_") == -1
                || charSequence == null
                || charSequence.toString().trim().length() == 0) {
            finish();
            return;
        }

        final String[] p = chatId.split("_");
        final String userId = p[0];
        final int age = Integer.valueOf(p[1]);
        final Long sessionId = Long.valueOf(p[2]);

        // The profile carries only the id and age; its language decides the target that sendReply
        // passes on.
        final UserProfile message = new UserProfile(userId, "", age);
        if (TrackingInstant.isLoggedIn()) {
            sendReply(userId, charSequence, message);
        } else {
            if (UserPrefs.isLastAgeUnset(this)) {
                NotificationHelper.cancelNotification(this, userId);
                finish();
                return;
            }
            sendReply(userId, charSequence, message);
        }
        // After a send the activity stays open here; ReplyResultRunnable finishes it once the send
        // result arrives.
        Tracking.sendStatus(this, SessionManager.getInstance(this));

    }

    static {
        NO_ERROR = 0;
    }


}
