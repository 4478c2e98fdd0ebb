/*
 * Error value typed with the not-allowed constant by default, or with any given type string.
 */
package app.credentials.error;

public final class NotAllowedError extends CredentialError {
    public NotAllowedError() {
        super("androidx.credentials.TYPE_NOT_ALLOWED_ERROR");
    }
    public NotAllowedError(String type) {
        super(type);
    }
}
