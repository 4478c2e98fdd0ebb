/*
 * A BaseCredentialOption with two new empty bundles, auto-select set to false and a null set of
 * allowed providers.
 */
package app.credentials;

import android.os.Bundle;

public final class EmptyCredentialOption extends BaseCredentialOption {
    protected EmptyCredentialOption() {
        super(new Bundle(), new Bundle(), false, null);
    }
}
