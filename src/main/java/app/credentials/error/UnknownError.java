/*
 * Error value whose type is always the fixed unknown constant string.
 */
package app.credentials.error;

public final class UnknownError extends CredentialError {
    public UnknownError() {
        super("androidx.credentials.TYPE_UNKNOWN_ERROR");
    }
}
