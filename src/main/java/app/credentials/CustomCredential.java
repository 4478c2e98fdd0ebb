package app.credentials;

import android.os.Bundle;

public class CustomCredential extends Credential {
    /**
     * Constructs a custom credential.
     *
     * @param type the credential type
     * @param data the bundle data of the credential
     * @throws IllegalArgumentException If type is empty.
     */
    public CustomCredential(String type, Bundle data) {
        // The type is stored before the check runs. An empty type throws IllegalArgumentException.
        // A null type throws NullPointerException at length().
        super(type, data);

        if (type.length() > 0) {
            return;
        }
        throw new IllegalArgumentException("type should not be empty".toString());
    }
}
