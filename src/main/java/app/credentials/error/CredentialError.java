/*
 * Base for error values that carry just a type string fixed when constructed.
 */
package app.credentials.error;

public abstract class CredentialError {
    private final String type;

    public CredentialError(String type) {
        this.type = type;
    }

    public final String getType() {
        return type;
    }
}
