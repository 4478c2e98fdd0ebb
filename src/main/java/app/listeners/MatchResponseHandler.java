/*
 * Handles a match result only when the status is 0 and the enabled flag is set; otherwise it does
 * nothing. It reads the call id under "d", builds and saves the optional peer user under "u", and
 * posts an ActionRunnable with code 9 to the activity's UI thread.
 */
package app.listeners;

import call.UpdateCallback;

import app.dispatch.ActionRunnable;

import app.effect.UserProfile2;

import com.velbetro.sayhi.ChatDataHelper;

import live.aha.ui.MatchFlipActivity;

import org.json.JSONObject;

/**
 * Handles a match response: saves the peer user, if present, and hands the result to the UI thread.
 */
public final class MatchResponseHandler implements UpdateCallback {
    public final MatchFlipActivity activity;
    public final boolean enabled;

    public MatchResponseHandler(MatchFlipActivity activity, boolean enabled) {
        this.activity = activity;
        this.enabled = enabled;
    }

    @Override
    public void onUpdate(int status, Object data) {
        final MatchFlipActivity a = activity;
        final boolean e = enabled;
        if (status == 0 && e) {
            try {
                // Data that is not a JSONObject, or that lacks "d", throws here; the exception is
                // logged and nothing is posted.
                JSONObject obj = (JSONObject) data;
                String callId = obj.getString("d");
                UserProfile2 peerUser = null;
                if (obj.has("u")) {
                    peerUser = UserProfile2.fromJson(obj.getJSONObject("u"));
                    // The peer user is saved through the content resolver on the callback's
                    // thread, before the UI task is posted.
                    ChatDataHelper.saveUser(a.getContentResolver(), peerUser.getSource());
                }
                // pu stays null when the response has no "u" object, so ActionRunnable must accept
                // a missing peer.
                UserProfile2 pu = peerUser;
                a.runOnUiThread(new ActionRunnable(a, callId, pu, 9));
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }
}
