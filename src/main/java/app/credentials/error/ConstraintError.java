/*
 * Error value typed with the constraint constant by default, or with any given type string.
 */
package app.credentials.error;

public final class ConstraintError extends CredentialError {
    public ConstraintError() {
        super("androidx.credentials.TYPE_CONSTRAINT_ERROR");
    }
    public ConstraintError(String type) {
        super(type);
    }
}
