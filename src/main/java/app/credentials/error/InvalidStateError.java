/*
 * Error value whose type is always the fixed invalid-state constant string.
 */
package app.credentials.error;

public final class InvalidStateError extends CredentialError {
    public InvalidStateError() {
        super("androidx.credentials.TYPE_INVALID_STATE_ERROR");
    }
}
