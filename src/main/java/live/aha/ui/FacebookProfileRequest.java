/*
 * Issues an asynchronous Graph API request for the "me" node with the given field parameters. It
 * uses the SDK's current access token, not any of the strings it holds. The stored values are
 * passed into a ProfileResponseHandler, wrapped in a RequestCallbackAdapter, which receives the
 * JSON response.
 */
package live.aha.ui;

import android.app.Activity;
import android.os.Bundle;

import app.chat.StringResultListener;
import app.login.RequestCallbackAdapter;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;

public final class FacebookProfileRequest implements Runnable {

    public final FacebookLoginCallback callback;
    public final Activity activity;
    public final String token;
    public final String userKey;
    public final String email;
    public final StringResultListener listener;
    public final Bundle parameters;

    public FacebookProfileRequest(FacebookLoginCallback callback, Activity context, String token,
                                  String name, String userKey, StringResultListener listener, Bundle params) {
        this.callback = callback;
        this.activity = context;
        this.token = token;
        // The parameters are stored crosswise: name goes to userKey and userKey goes to email.
        // ProfileResponseHandler's constructor does the same swap, so each value ends up in the
        // handler field with the same name as here.
        this.userKey = name;
        this.email = userKey;
        this.listener = listener;
        this.parameters = params;
    }

    @Override
    public final void run() {
        FacebookLoginCallback cb = this.callback;
        AccessToken token = AccessToken.getCurrentAccessToken();

        String userKey = this.email;
        StringResultListener listener = this.listener;
        Activity activity = this.activity;
        String token1 = this.token;
        String name = this.userKey;
        ProfileResponseHandler h = new ProfileResponseHandler(cb, activity, token1, name, userKey, listener);

        RequestCallbackAdapter callbackAdapter = new RequestCallbackAdapter(h, 0);
        // Null parameters and method are passed here, so the fields come from setParameters below
        // and the method is the SDK default.
        GraphRequest request = new GraphRequest(token, "me", null, null, callbackAdapter);
        request.setParameters(parameters);
        request.executeAsync();
    }
}
