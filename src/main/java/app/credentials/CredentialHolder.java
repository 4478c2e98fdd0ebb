package app.credentials;

/**
 * Wraps the credential returned by a get. Null is accepted and returned unchanged.
 */
public final class CredentialHolder {

    private final Credential credential;

    /**
     * @param credential the credential retrieved by the get-credential flow
     */
    public CredentialHolder(Credential credential) {
        this.credential = credential;
    }

    /**
     * Returns the {@link Credential} retrieved in the get-credential flow.
     */
    public final Credential getCredential() {
        return credential;
    }

}
