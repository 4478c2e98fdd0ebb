package errors;

import android.os.Bundle;

import app.credentials.BasicCredentialOption;

public final class FallbackSettings extends BasicCredentialOption {
    protected FallbackSettings() {
        // Passes empty bundles, false and no allowed providers to the superclass.
        super(new Bundle(), new Bundle(), false, null);
    }
}
