/*
 * Extracts the link, gender, name, optional email and a non-silhouette picture URL from the JSON.
 * It queues a background task for the picture and calls FriendManager.sendMessage with the value
 * 2, the registration id, the language code and the login activity's referral code. The listener
 * handed to sendMessage is the FacebookLoginCallback, which passed itself in through
 * FacebookProfileRequest.
 */
package live.aha.ui;

import app.chat.StringResultListener;
import app.util.AppUtils;
import app.util.RegistrationStore;

import android.app.Activity;

import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.velbetro.sayhi.FriendManager;
import com.velbetro.sayhi.SessionManager;

import org.json.JSONObject;

/**
 * Turns the Facebook profile JSON into a sign-up request. A JSON error is printed, nothing is
 * sent, and the listener gets 888.
 */
final class ProfileResponseHandler implements GraphRequest.GraphJSONObjectCallback {

    final FacebookLoginCallback callback;
    final Activity activity;
    final String token;
    final String userKey;
    final String email;
    final StringResultListener listener;

    ProfileResponseHandler(FacebookLoginCallback callback, Activity context, String token,
                           String name, String userKey, StringResultListener listener) {
        this.callback = callback;
        this.activity = context;
        // Traced from FacebookLoginCallback, token holds the user name from login, userKey holds
        // the Facebook id, and email holds the access token.
        this.token = token;
        this.userKey = name;
        this.email = userKey;
        this.listener = listener;
    }

    @Override
    public final void onCompleted(JSONObject response, GraphResponse graphResponse) {
        FacebookLoginCallback cb = this.callback;

        try {
            // A null response object throws on this first use and ends in the 888 path.
            response.toString();
            boolean hasLink = response.has("link");
            String picUrl = "";
            String userPageUrl = hasLink ? response.getString("link") : "";

            // 0 = male, 1 = other given gender, 3 = not provided
            int gender = response.has("gender") ? response.getString("gender").equals("male") ? 0 : 1 : 3;

            // name is required: getString throws when it is absent, which leads to 888. Link,
            // gender, email and picture are optional.
            String userName = response.getString("name");
            String mail = response.has("email") ? response.getString("email") : null;

            if (response.has("picture")) {
                JSONObject data = response.getJSONObject("picture").getJSONObject("data");
                // getBoolean throws if is_silhouette is missing, so a picture without that flag
                // also ends in 888.
                if (!data.getBoolean("is_silhouette")) {
                    picUrl = data.getString("url");
                }
            }

            FirstTimeLoginActivity outer = cb.parent.outer;
            if (picUrl != null && picUrl.length() != 0) {
                // SmallTaskRunnable kind 11 receives the login activity and the URL, and is queued
                // on the shared executor before the sign-up is sent.
                SessionManager.executor.execute(new androidx.core.content.res.SmallTaskRunnable(11, outer, picUrl));
            }
            FriendManager.getInstance();
            Activity act = this.activity;
            String accessToken = this.token;
            String userKey = this.userKey;
            String regId = RegistrationStore.getRegistrationId(act);
            String email = this.email;
            StringResultListener listener = this.listener;
            String refCode = cb.parent.outer.referralCode;
            String profileUrl = this.userKey;
            String language = AppUtils.getLanguageCode();
            // The argument order is token, userKey, registration id, email, listener, name, gender
            // code, referral code, link, userKey again, name again, language, the optional email
            // and 0.
            FriendManager.sendMessage(act, 2, accessToken, userKey, regId, email, listener, userName, gender, refCode, userPageUrl, profileUrl, userName, language, mail, 0L);
        } catch (Exception e) {
            e.printStackTrace();
            this.listener.onResult(888, null);
        }
    }
}
