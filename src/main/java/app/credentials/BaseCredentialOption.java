/*
 * Immutable holder for one credential option: a request bundle, a candidate-query bundle, the
 * allowed provider components, a fixed type and an enabled flag that is always true. The
 * constructor writes isSystemProviderRequired into both caller-supplied bundles under the
 * auto-select key. Those bundles are therefore changed in place, and any earlier value under that
 * key is overwritten. The getters return the stored objects themselves, not copies.
 */
package app.credentials;

import android.content.ComponentName;
import android.os.Bundle;

import androidx.annotation.NonNull;

import java.util.Set;

public abstract class BaseCredentialOption {
    private final String type;
    private final Set<ComponentName> allowedComponents;
    private final boolean enabled;
    private final Bundle requestData;
    private final Bundle candidateQueryData;

    /**
     * @param requestData              the request data in the bundle format
     * @param candidateQueryData       the partial request data in the bundle format
     * @param isSystemProviderRequired stored in both bundles under the auto-select key
     * @param allowedProviders         the allowed provider components
     */
    public BaseCredentialOption(
            Bundle requestData,
            Bundle candidateQueryData,
            boolean isSystemProviderRequired,
            Set<ComponentName> allowedProviders) {
        // Every subclass gets this same type string; no constructor argument can change it.
        this.type = "com.google.android.libraries.identity.googleid.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL";
        this.requestData = requestData;
        this.candidateQueryData = candidateQueryData;
        this.enabled = true;
        this.allowedComponents = allowedProviders;

        // Both bundles must be non-null, since calling putBoolean on a null reference throws
        // NullPointerException.
        requestData.putBoolean("androidx.credentials.BUNDLE_KEY_IS_AUTO_SELECT_ALLOWED",
                isSystemProviderRequired);
        candidateQueryData.putBoolean(
                "androidx.credentials.BUNDLE_KEY_IS_AUTO_SELECT_ALLOWED",
                isSystemProviderRequired);

    }


    @NonNull
    public final Set<ComponentName> getAllowedComponents() {
        return allowedComponents;
    }

    @NonNull
    public final Bundle getCandidateQueryData() {
        return candidateQueryData;
    }

    @NonNull
    public final Bundle getRequestData() {
        return requestData;
    }

    @NonNull
    public final String getType() {
        return type;
    }

    public final boolean isEnabled() {
        return enabled;
    }
}
