/*
 * A concrete CredentialOption built from a type and a request bundle, both passed to the base
 * constructor.
 */
package app.credentials;

import android.os.Bundle;

public final class BundleCredentialOption extends CredentialOption {

    public BundleCredentialOption(String type, Bundle requestData) {
        super(type, requestData);
    }
}
