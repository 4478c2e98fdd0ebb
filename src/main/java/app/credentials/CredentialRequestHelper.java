package app.credentials;

import android.credentials.GetCredentialRequest;

public final class CredentialRequestHelper {

    static void checkAvailable() {
    }

    /**
     * Sets the origin on a platform credential request builder.
     */
    public static void applyOrigin(GetCredentialRequest.Builder builder, String origin) {
        // Requires a platform that provides android.credentials.GetCredentialRequest.
        builder.setOrigin(origin);
    }

    static void checkSupport() {
    }

    static void checkReady() {
    }
}
