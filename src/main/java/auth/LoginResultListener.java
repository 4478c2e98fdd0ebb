package auth;

import com.facebook.login.LoginResult;

/**
 * Receives a finished Facebook login once its profile is known.
 */
public interface LoginResultListener {
    void onLoginResult(LoginResult result);
}
