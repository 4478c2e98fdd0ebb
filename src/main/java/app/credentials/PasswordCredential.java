package app.credentials;

import android.os.Bundle;

import androidx.annotation.NonNull;

/**
 * The type is fixed to the platform password type. Only an empty password is rejected; the id is
 * not checked.
 */
public final class PasswordCredential extends Credential {

    /**
     * Constructs a password credential. Must be used with a non-empty password.
     *
     * @param id the id associated with the credential
     * @param password the password credential value
     * @throws IllegalArgumentException If password is empty.
     */
    public PasswordCredential(@NonNull String id, @NonNull String password) {
        // Puts the id and password into a new bundle under KEY_ID and KEY_PASSWORD, then validates
        // the password.
        this(createBundle(id, password), password);
    }

    private PasswordCredential(Bundle data, String password) {
        super("android.credentials.TYPE_PASSWORD_CREDENTIAL", data);

        if (password.length() > 0) {
            return;
        }
        throw new IllegalArgumentException("password should not be empty".toString());
    }

    /**
     * Constructs a password credential from an existing data bundle.
     *
     * @param password the password credential value
     * @param data a data bundle containing password information
     * @throws IllegalArgumentException If password is empty.
     */
    public PasswordCredential(@NonNull String password, @NonNull Bundle data) {
        // The bundle is used as given. The password is checked but never written into the bundle,
        // so the two may differ.
        this(data, password);
    }

    private static final String KEY_ID =
            "androidx.credentials.BUNDLE_KEY_ID";

    private static final String KEY_PASSWORD =
            "androidx.credentials.BUNDLE_KEY_PASSWORD";

    private static Bundle createBundle(String id, String password) {
        Bundle data = new Bundle();
        data.putString(KEY_ID, id);
        data.putString(KEY_PASSWORD, password);
        return data;
    }
}
