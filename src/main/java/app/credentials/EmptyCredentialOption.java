package app.credentials;

public final class EmptyCredentialOption extends BaseCredentialOption {
    /**
     * A protected constructor on a final class can only be called from this package.
     */
    protected EmptyCredentialOption() {
        super(null, null, false, null);
    }
}
