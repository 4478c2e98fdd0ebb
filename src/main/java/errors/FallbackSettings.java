package errors;

import app.credentials.BasicCredentialOption;

public final class FallbackSettings extends BasicCredentialOption {
    protected FallbackSettings() {
        // Passes null or false for every superclass argument.
        super(null, null, false, null);
    }
}
