/*
 * On status 0, reads the id under "d", saves the optional peer user under "u", and calls
 * VideoCallLauncher.startCall with 0, the activity, null, that user, the id and the enabled flag.
 * Any other status is passed to ChatDataHelper.handleError. startCall runs on the thread that
 * delivers the callback; nothing is posted to the UI thread.
 */
package app.listeners;

import android.app.Activity;

import call.UpdateCallback;

import app.effect.UserProfile2;

import com.velbetro.sayhi.ChatDataHelper;

import org.json.JSONObject;

/**
 * Handles a profile response: saves the peer user, if present, and starts the call;
 * on failure, reports the error status.
 */
public final class ProfileResponseHandler implements UpdateCallback {
    public final VideoCallLauncher owner;
    public final Activity activity;
    public final boolean enabled;

    public ProfileResponseHandler(VideoCallLauncher owner, Activity activity) {
        this.owner = owner;
        this.activity = activity;
        this.enabled = true;
    }

    @Override
    public void onUpdate(int status, Object data) {
        final boolean e = this.enabled;
        VideoCallLauncher launcher = this.owner;
        Activity a = this.activity;
        // The constructor always sets enabled to true, so startCall always receives true here.
        final boolean slot = e;
        if (status == 0) {
            try {
                JSONObject json = (JSONObject) data;
                String id = json.getString("d");
                UserProfile2 u = null;
                if (json.has("u")) {
                    u = UserProfile2.fromJson(json.getJSONObject("u"));
                    ChatDataHelper.saveUser(a.getContentResolver(), u.getSource());
                }
                final UserProfile2 pu = u;
                launcher.startCall(0, a, null, pu, id, slot);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else {
            ChatDataHelper.handleError(a, status);
        }
    }
}
