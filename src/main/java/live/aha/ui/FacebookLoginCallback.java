/*
 * Handles the server's answer to a Facebook login. On code 0 the login info is saved and an
 * ActionRunnable of kind 1 is posted with an intent carrying live.aha.dt set to true. On code 160
 * the token and Facebook id go into static fields and the tmzp preferences, and a
 * FacebookProfileRequest is posted. That request gets this object as both its callback and its
 * result listener, so the same instance later receives the sign-up answer. Any other code shows a
 * toast containing the code.
 */
package live.aha.ui;

import app.chat.StringResultListener;
import app.chat.UserPrefs;
import app.listeners.ShutdownTask;
import app.util.AppUtils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.velbetro.sayhi.FriendManager;
import com.velbetro.sayhi.SessionManager;

import live.aha.ui.FirstTimeLoginActivity.LoginSuccessHandler;

final class FacebookLoginCallback implements StringResultListener {

    /**
     * Its outer login activity is used for UI-thread posts here, and later for its referral code
     * in ProfileResponseHandler.
     */
    final LoginSuccessHandler parent;
    final Activity activity;
    final String facebookId;
    final String name;
    final String accessToken;

    FacebookLoginCallback(LoginSuccessHandler outer, FirstTimeLoginActivity activityRef,
                          String fbId, String userName, String token) {
        this.parent = outer;
        this.activity = activityRef;
        this.facebookId = fbId;
        this.name = userName;
        this.accessToken = token;
    }

    @Override
    public final void onResult(int responseCode, String responseMessage) {
        LoginSuccessHandler outer = this.parent;
        // The ShutdownTask is posted first, for every response code, before any branch runs.
        outer.outer.runOnUiThread(new ShutdownTask());
        Activity outerStartActivity = outer.outer;
        Context context = this.activity;
        if (responseCode == 0) {
            FriendManager.getInstance();
            int groupCount = SessionManager.groupCount;
            String facebookId = this.facebookId;
            String name = this.name;
            // The value 2 is passed along with the Facebook id, the name, SessionManager's group
            // count and the server's response message.
            UserPrefs.saveLoginInfo(this.activity, 2, facebookId, name, groupCount, responseMessage);
            Intent data = new Intent();
            data.putExtra("live.aha.dt", true);
            outerStartActivity.runOnUiThread(new ActionRunnable(1, context, data));
        } else if (responseCode == 160) {
            String token = FirstTimeLoginActivity.accessToken = this.accessToken;
            String id = FirstTimeLoginActivity.facebookUserId = this.facebookId;
            // The two values are saved by separate apply calls on the same tmzp file; each commit
            // is written asynchronously.
            context.getSharedPreferences("tmzp", 0).edit().putString("at", token).apply();
            context.getSharedPreferences("tmzp", 0).edit().putString("fid", id).apply();
            Bundle poKeys = new Bundle();
            poKeys.putString("fields", "id,name,link,gender,email,picture.type(square).width(480).height(480)");
            // The locals reorder the values for FacebookProfileRequest: its token parameter
            // receives the user name, its name parameter the Facebook id, and its userKey
            // parameter the access token.
            String gpToken = facebookId;
            String method = accessToken;
            Activity ctx = activity;
            String gpIdToken = name;
            FacebookProfileRequest req = new FacebookProfileRequest(this, ctx, gpIdToken, gpToken, method, this, poKeys);
            outerStartActivity.runOnUiThread(req);
        } else {
            // For example, code 500 shows "facebook login failed:500".
            String showError = "facebook login failed:" + responseCode;
            AppUtils.showLongToast(outerStartActivity, showError);
        }
    }
}
