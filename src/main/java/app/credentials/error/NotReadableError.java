/*
 * Error value whose type is always the fixed not-readable constant string.
 */
package app.credentials.error;

public final class NotReadableError extends CredentialError {
    public NotReadableError() {
        super("androidx.credentials.TYPE_NOT_READABLE_ERROR");
    }
}
