/*
 * Error value whose type is always the fixed timeout constant string.
 */
package app.credentials.error;

public final class TimeoutError extends CredentialError {
    public TimeoutError() {
        super("androidx.credentials.TYPE_TIMEOUT_ERROR");
    }
}
