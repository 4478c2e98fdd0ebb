/*
 * Signs the user in with a Google credential. It hashes the ID token with MD5 and sends a type 4
 * login request through FriendManager, whose StringResultListener handles the server reply. Code 0
 * saves the login and posts an intent carrying "live.aha.dt" as true. Code 160 caches the
 * credential, stores the token and Google subject, may start a photo download, and sends a second,
 * fuller request. Any other code shows a failure toast.
 */
package live.aha.ui;

import android.app.Activity;
import android.content.Intent;

import app.chat.StringResultListener;
import app.chat.UserPrefs;
import app.listeners.ResetTask;
import app.util.AppUtils;
import app.util.RegistrationStore;
import com.velbetro.sayhi.FriendManager;
import com.velbetro.sayhi.SessionManager;

final class GoogleLoginRunnable implements Runnable {
    final FirstTimeLoginActivity activity;
    final FirstTimeLoginActivity.GoogleCredentialInfo loginData;

    GoogleLoginRunnable(FirstTimeLoginActivity activity, FirstTimeLoginActivity.GoogleCredentialInfo loginData) {
        this.activity = activity;
        this.loginData = loginData;
    }

    @Override
    public final void run() {
        FirstTimeLoginActivity.GoogleCredentialInfo loginData = this.loginData;
        FirstTimeLoginActivity loginActivity = this.activity;

        try {
            String idToken = loginData.idToken;
            // The MD5 of the ID token is sent as the hash. Code 0 stores it and code 160 reuses it
            // when it sends again.
            String hash = AppUtils.md5(idToken);
            String userId = loginData.subject;
            String displayName = loginData.displayName;

            FriendManager mgr = FriendManager.getInstance();
            String registrationId = RegistrationStore.getRegistrationId(loginActivity);

            StringResultListener listener = new StringResultListener() {
                @Override
                public final void onResult(int code, String response) {
                    GoogleLoginRunnable outer = GoogleLoginRunnable.this;
                    // A ResetTask is posted to the UI thread before the code is checked, so it
                    // runs for every reply.
                    outer.activity.runOnUiThread(new ResetTask());

                    Activity callingActivity = loginActivity;
                    FirstTimeLoginActivity host = outer.activity;

                    if (code == 0) {
                        FriendManager manager = FriendManager.getInstance();
                        int groupCount = SessionManager.groupCount;

                        // Saves the login with type 4, the Google subject as user id, the token
                        // hash, the current SessionManager.groupCount and the raw server response.
                        UserPrefs.saveLoginInfo(loginActivity, 4, userId, hash, groupCount, response);

                        Intent intent = new Intent();
                        intent.putExtra("live.aha.dt", true);
                        host.runOnUiThread(new TaskRunnable2(0, callingActivity, intent));
                        return;
                    }

                    if (code == 160) {
                        // Before the retry, any Facebook user id is cleared and the Google
                        // credential and token are kept in static fields.
                        FirstTimeLoginActivity.facebookUserId = null;
                        FirstTimeLoginActivity.GoogleCredentialInfo targetInfo = outer.loginData;
                        FirstTimeLoginActivity.setCachedCredential(targetInfo);
                        FirstTimeLoginActivity.accessToken = idToken;

                        String token = idToken;
                        host.getClass();
                        // The token goes to the "tmzp" preferences under "at", and the subject
                        // under "gid". Each write uses apply(), so it is committed in the
                        // background.
                        callingActivity.getSharedPreferences("tmzp", 0)
                                .edit()
                                .putString("at", token)
                                .apply();

                        String gid = targetInfo.subject;
                        host.getClass();
                        callingActivity.getSharedPreferences("tmzp", 0)
                                .edit()
                                .putString("gid", gid)
                                .apply();

                        String photoUrl = targetInfo.pictureUrl;
                        host.getClass();
                        // The picture download is queued on SessionManager.executor only when a
                        // non-empty URL is present.
                        if (photoUrl != null && photoUrl.length() != 0) {
                            SessionManager.executor.execute(new androidx.core.content.res.SmallTaskRunnable(11, host, photoUrl));
                        }

                        FriendManager instance = FriendManager.getInstance();
                        String regId = RegistrationStore.getRegistrationId(callingActivity);
                        String googleId = targetInfo.id;
                        String refCode = host.referralCode;
                        String languageCode = AppUtils.getLanguageCode();

                        instance.getClass();
                        // this is the same listener, so the reply to the fuller request comes back
                        // to this onResult. Another 160 sends the request yet again.
                        FriendManager.sendMessage(callingActivity, 4, hash, userId, regId, idToken, this,
                                googleId, 3, refCode, userId, userId, googleId, languageCode, displayName, 0L);
                        return;
                    }
                    AppUtils.showLongToast(host, "google login failed:" + code);
                }
            };

            String referralCode = loginActivity.referralCode;
            mgr.getClass();
            // The first request leaves the Google id and the other optional fields null, with 0 in
            // their numeric slot.
            FriendManager.sendMessage(loginActivity, 4, hash, userId,
                    registrationId, idToken, listener, null, 0,
                    referralCode, null, null, null, null,
                    displayName, 0L);
        } catch (Exception ex) {
            ex.getMessage();
            ex.printStackTrace();
        }
    }
}
