/*
 * Contract for a credential backend. onGetCredential and onClearCredential each take a
 * CancellationSignal, an Executor and an OutcomeCallback. The get call pairs CredentialHolder with
 * GetCredentialError; the clear call pairs Void with ClearCredentialError. isAvailableOnDevice
 * reports whether the backend can be used.
 */
package app.credentials;

import android.content.Context;
import android.os.CancellationSignal;

import androidx.annotation.NonNull;

import app.credentials.errors.ClearCredentialError;
import app.credentials.errors.GetCredentialError;

import java.util.concurrent.Executor;

public interface CredentialProvider {
    void onGetCredential(
            @NonNull Context context,
            @NonNull CredentialRequest request,
            @NonNull CancellationSignal cancellationSignal,
            @NonNull Executor executor,
            @NonNull OutcomeCallback<CredentialHolder, GetCredentialError> callback
    );

    void onClearCredential(
            @NonNull ClearCredentialRequest request,
            @NonNull CancellationSignal cancellationSignal,
            @NonNull Executor executor,
            @NonNull OutcomeCallback<Void, ClearCredentialError> callback
    );

    boolean isAvailableOnDevice();
}
