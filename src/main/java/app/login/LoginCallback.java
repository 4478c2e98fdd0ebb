/*
 * Login outcome listener: a LoginResult on success, a FacebookSdkException on error.
 */
package app.login;

public interface LoginCallback<RESULT> {
    void onSuccess(com.facebook.login.LoginResult result);
    void onError(FacebookSdkException exception);
}
