/*
 * Requests the user's profile options with OptionsRequest and applies the response locally,
 * branching on the result code. On 0 it parses a UserProfile, updates the timestamp when a "pp"
 * field is present, saves the user and stores the "jj" join time. When FriendManager.isResultOk
 * accepts the message-type bits derived from that time, it also saves a session record and the
 * sync key, then gives the raw JSON to the optional callback. On 126 it saves the parsed user and
 * calls isResultOk with -2; 121, 122 and other codes are broadcast as errors through
 * SessionManager.notifier. The callback is called only on the 0 path.
 */
package app.chat;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.chat.action.OptionsRequest;
import app.effect.UserProfile;
import com.velbetro.sayhi.ChatDataHelper;
import com.velbetro.sayhi.FriendManager;
import com.velbetro.sayhi.SessionManager;

public final class ProfileFetchTask implements Runnable {
    public final Context context;
    public final String account;
    public final String token;
    public final boolean notify;
    public final boolean update;
    /**
     * May be null; run() checks it before use.
     */
    @Nullable
    public final StringResultListener callback;

    public ProfileFetchTask(
            @NonNull Context context,
            @NonNull String account,
            @NonNull String token,
            boolean notify,
            boolean update,
            @Nullable StringResultListener callback) {
        this.context = context;
        this.account = account;
        this.token = token;
        this.notify = notify;
        this.update = update;
        this.callback = callback;
    }

    @Override
    public void run() {
        final var context = this.context;
        final var userId = this.account;
        final var authToken = this.token;
        final var bNotify = this.notify;
        final var bUpdate = this.update;
        final var cb = this.callback;

        try {
            final OptionsRequest or = new OptionsRequest(context, userId, authToken, bNotify, bUpdate);
            int rt = or.getJSONResult();
            UserProfile user = null;
            if (rt == 0) {
                // A parse failure leaves user null, and saveUser below is still called with that
                // null.
                try {
                    user = UserProfile.fromJson(or.response);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    // ts is read only when pp exists; if pp is present without ts, getLong throws
                    // and the rest of this block, including the callback, is skipped.
                    if (or.response.has("pp")) {
                        SessionManager.tryUpdateTimestamp(or.response.getInt("pp"), or.response.getLong("ts"));

                    }

                    ChatDataHelper.saveUser(context.getContentResolver(), (UserProfile) user);

                    SessionManager.joinTime = or.response.getLong("jj");
                    final int msgCenterNum = ChatMessageUtils.getMessageTypeBits(SessionManager.joinTime);
                    if (FriendManager.isResultOk(context, msgCenterNum)) {
                        ChatDataHelper.saveSessionRecord(context, (UserProfile) user, 0, System.currentTimeMillis());
                        UserPrefs.setSyncKey(context, msgCenterNum);
                    }
                    try {
                        if (cb != null) {
                            cb.onResult(rt, or.response.toString());
                        }
                    } catch (Exception ignore) {
                    }
                } catch (Exception e) {
                    e.getMessage();
                    e.printStackTrace();
                }
            } else if (rt == 126) {
                try {
                    user = UserProfile.fromJson(or.response);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Unlike the 0 path, failures here are not caught locally and fall to the outer
                // catch, which only logs.
                if (or.response.has("pp")) {
                    SessionManager.tryUpdateTimestamp(or.response.getInt("pp"), or.response.getLong("ts"));
                }
                ChatDataHelper.saveUser(context.getContentResolver(), (UserProfile) user);

                FriendManager.isResultOk(context, -2);
                return;
            } else if (rt == 122) {
                SessionManager.notifier.broadcastErrorCode(rt, "ERROR max limit reached");
            } else if (rt == 121) {
                SessionManager.notifier.broadcastErrorCode(rt, "ERROR in");
            } else {
                SessionManager.notifier.broadcastErrorCode(rt, "Unknown error");
            }
        } catch (Exception e) {
            e.getMessage();
            e.printStackTrace();

        }
    }
}
