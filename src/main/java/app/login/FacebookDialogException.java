/*
 * A FacebookSdkException subtype built from a message alone.
 */
package app.login;

public final class FacebookDialogException extends FacebookSdkException {
    public FacebookDialogException(String str) {
        super(str);
    }
}
