package loader;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;

import app.effect.UserProfile;

import com.melrabex.chatroulette.request.ArrayRequest;
import com.melrabex.chatroulette.request.OnlineStatusRequest;
import com.velbetro.sayhi.ChatDataHelper;
import com.velbetro.sayhi.SessionManager;

import java.util.HashSet;

/**
 * After a push that names other users ("k": "tags;userIds", stored as a "Q://" message from the
 * sender; AHAFirebaseMessagingService): fetches the profiles of the named users that are not
 * stored yet, in one OnlineStatusRequest, stores them (users table and the in-memory cache), then
 * tells the screens that the sender's chat changed (broadcast live.aha.nmsg, as for any new
 * message). Runs on a background thread.
 */
public final class ProfileLoadTask implements Runnable {
    private final Context context;
    private final String[] userIds;
    private final UserProfile sender;

    public ProfileLoadTask(Context context, String[] userIds, UserProfile sender) {
        this.context = context.getApplicationContext() == null ? context : context.getApplicationContext();
        this.userIds = userIds;
        this.sender = sender;
    }

    @Override
    public void run() {
        final ContentResolver resolver = context.getContentResolver();
        final HashSet<String> missing = new HashSet<>();
        for (String id : userIds) {
            final String userId = id.trim();
            if (userId.length() > 0 && !SessionManager.trackingMap.containsKey(userId)
                    && ChatDataHelper.loadUser(resolver, userId) == null) {
                missing.add(userId);
            }
        }
        if (!missing.isEmpty()) {
            try {
                final ArrayRequest<UserProfile> request = new OnlineStatusRequest(missing);
                if (request.getJSONResult() == 0) {
                    for (UserProfile profile : request.getItems()) {
                        SessionManager.trackingMap.put(profile.userId, profile);
                        ChatDataHelper.saveUser(resolver, profile);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        final Intent intent = new Intent("live.aha.nmsg");
        intent.putExtra("live.aha.dt2", sender.userId);
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }
}
