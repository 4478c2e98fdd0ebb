/*
 * Error value typed with the abort constant unless a type string is given.
 */
package app.credentials.error;

public final class AbortError extends CredentialError {
    public AbortError() {
        super("androidx.credentials.TYPE_ABORT_ERROR");
    }
    public AbortError(String type) {
        super(type);
    }
}
