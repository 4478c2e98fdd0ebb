/*
 * Sends a DeviceRequest built from a user id and a push token, and reports the request's integer
 * result to a StringResultListener, always with a null string. Any exception during the request or
 * the report becomes a report of code 195. A failure inside that second report is swallowed, so no
 * Exception escapes run().
 */
package app.chat;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;

import app.effect.UserProfile;
import com.melrabex.chatroulette.request.DeviceRequest;

public final class ActionRequestTask implements Runnable {
    public final String userId;
    public final String token;
    public final boolean flag;
    public final Context context;
    public final StringResultListener callback;

    public ActionRequestTask(
            @NonNull Activity context,
            @NonNull StringResultListener callback,
            @NonNull String userId,
            @NonNull String token) {
        this.userId = userId;
        this.token = token;
        this.flag = false;
        this.context = context;
        this.callback = callback;
    }

    @Override
    public void run() {
        int rt;
        final String userId = this.userId;
        final String pushToken = this.token;
        final boolean update = this.flag;
        final var context = this.context;
        final var cb = this.callback;
        try {
            final DeviceRequest conn = new DeviceRequest(userId, pushToken);
            rt = conn.getJSONResult();
            if (update && rt == 0) {
                UserProfile.putPreference(context, userId, pushToken);
            }
            // Non-zero codes from the request reach the listener unchanged.
            cb.onResult(rt, null);
        } catch (Exception ex) {
            ex.printStackTrace();
            try {
                // If the listener itself throws on the line above, it is called a second time here
                // with 195.
                cb.onResult(195, null);
            } catch (Exception ignore2) {
            }
        }
    }
}
