package app.credentials;

import android.os.Bundle;

/**
 * Base for credential options; it holds no state, whichever constructor is used.
 */
public abstract class CredentialOption {
    // The arguments are accepted but not kept.
    public CredentialOption(String type, Bundle data) {
    }

    public CredentialOption() {
    }
}
