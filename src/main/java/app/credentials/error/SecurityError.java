/*
 * Error value whose type is always the fixed security constant string.
 */
package app.credentials.error;

public final class SecurityError extends CredentialError {
    public SecurityError() {
        super("androidx.credentials.TYPE_SECURITY_ERROR");
    }
}
