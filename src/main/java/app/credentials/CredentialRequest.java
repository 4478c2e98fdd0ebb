package app.credentials;

import android.content.ComponentName;

import androidx.annotation.NonNull;

import app.googleid.GoogleIdOption;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds one or more credential options. origin and componentName are always null, and both flags
 * are always false.
 */
public final class CredentialRequest {
    private final List<BaseCredentialOption> credentialOptions;
    private final String origin;
    private final boolean immersiveMode;
    private final ComponentName componentName;
    private final boolean identityDocUi;

    /**
     * Creates a credential request with the list of credential options.
     *
     * @throws IllegalArgumentException If credentialOptions is empty.
     */
    public CredentialRequest(
            List<BaseCredentialOption> credentialOptions) {
        // The list is stored by reference. An empty list throws IllegalArgumentException, and a
        // null list throws NullPointerException at isEmpty(). In both cases no instance is
        // returned.
        this.credentialOptions = credentialOptions;
        origin = null;
        immersiveMode = false;
        componentName = null;
        identityDocUi = false;
        if (!credentialOptions.isEmpty()) {
            return;
        }
        throw new IllegalArgumentException("credentialOptions should not be empty".toString());
    }


    /**
     * Returns the list of credential options.
     */
    @NonNull
    public final List<BaseCredentialOption> getCredentialOptions() {
        return credentialOptions;
    }

    /**
     * Returns the origin; always null.
     */
    public final String getOrigin() {
        return origin;
    }


    public final boolean isImmersiveMode() {
        return immersiveMode;
    }

    public final ComponentName getComponentName() {
        return componentName;
    }

    public final boolean isIdentityDocUi() {
        return identityDocUi;
    }

    /**
     * Accepts only GoogleIdOption. Calling build() before any option is added throws
     * IllegalArgumentException from the CredentialRequest constructor.
     */
    public static final class Builder {
        private ArrayList<BaseCredentialOption> options;

        public Builder() {
            options = new ArrayList<>();
        }


        /**
         * Adds another option to the builder.
         *
         * @param option the credential option.
         */
        public final void addOption(GoogleIdOption option) {
            options.add(option);
        }

        /**
         * Builds a new instance of {@link CredentialRequest} with the added credential
         * options.
         */
        @NonNull
        public final CredentialRequest build() {
            return new CredentialRequest(kotlin.collections.l_2.A(options));
        }
    }
}
