package com.velbetro.sayhi;

import androidx.credentials.CredentialManagerCallback;
import androidx.credentials.exceptions.ClearCredentialException;

/**
 * Ignores both the error and the result, so passing it leaves the outcome with no effect.
 */
final class CredentialClearCallback implements CredentialManagerCallback<Void, ClearCredentialException> {

    public CredentialClearCallback() {
    }

    @Override
    public final void onError(ClearCredentialException error) {

    }

    @Override
    public final void onResult(Void o) {

    }
}
