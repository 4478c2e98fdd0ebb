/*
 * A FacebookSdkException subtype, created only from a message string.
 */
package app.login;

public final class FacebookLoginException extends FacebookSdkException {
    public FacebookLoginException(String str) {
        super(str);
    }
}
