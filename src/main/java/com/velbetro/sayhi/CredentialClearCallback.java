package com.velbetro.sayhi;

import app.credentials.OutcomeCallback;

/**
 * Ignores both the error and the result, so passing it leaves the outcome with no effect.
 */
final class CredentialClearCallback implements OutcomeCallback {

    public CredentialClearCallback() {
    }

    @Override
    public final void onError(Object error) {

    }

    @Override
    public final void onResult(Object o) {

    }
}
