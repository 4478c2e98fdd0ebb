/*
 * Validates a registration-response JSON string at construction: it must be non-empty and must
 * parse as a JSONObject, or IllegalArgumentException is thrown.
 */
package app.credentials;

import android.os.Bundle;

import org.json.JSONObject;

public final class RegistrationResponseOption extends CredentialOption {

    public RegistrationResponseOption(String registrationResponseJson) {

        // The bundle is built but not passed on.
        Bundle data = new Bundle();
        data.putString("androidx.credentials.BUNDLE_KEY_REGISTRATION_RESPONSE_JSON",
                registrationResponseJson);
        // Empty input skips parsing and reaches the throw, and a parse failure is caught and
        // reaches it too; for example "[1]" is valid JSON but not an object, so it also throws.
        if (registrationResponseJson.length() != 0) {
            try {
                new JSONObject(registrationResponseJson);
                return;
            } catch (Exception expect) {
            }
        }
        throw new IllegalArgumentException(
                "registrationResponseJson must not be empty, and must be a valid JSON"
                        .toString());
    }
}
