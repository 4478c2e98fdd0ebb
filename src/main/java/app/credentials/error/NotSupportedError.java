/*
 * Error value whose type is always the fixed not-supported constant string.
 */
package app.credentials.error;

public final class NotSupportedError extends CredentialError {
    public NotSupportedError() {
        super("androidx.credentials.TYPE_NOT_SUPPORTED_ERROR");
    }
}
