/*
 * A concrete, instantiable BaseCredentialOption that adds nothing; each argument goes straight to
 * the base constructor, which also writes the auto-select flag into both bundles.
 */
package app.credentials;

import android.content.ComponentName;
import android.os.Bundle;

import java.util.Set;

public class BasicCredentialOption extends BaseCredentialOption {
    public BasicCredentialOption(
            Bundle requestData,
            Bundle candidateQueryData,
            boolean isSystemProviderRequired,
            Set<ComponentName> allowedProviders) {
        super(requestData, candidateQueryData, isSystemProviderRequired, allowedProviders);
    }
}
