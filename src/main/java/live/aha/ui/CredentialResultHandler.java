/*
 * Translates the Credential Manager result into codes for an UpdateCallback. A Google ID token
 * credential is wrapped in a GoogleCredentialInfo and delivered with 0. A credential of any other
 * type yields 195 with its type string, and parse failures or non-cancellation errors yield 159
 * with the exception. Unexpected types and parse failures are also recorded in Crashlytics. The
 * callback is always the FirstTimeLoginUpdater given to the constructor, which acts only on code
 * 0.
 */
package live.aha.ui;

import android.text.TextUtils;

import androidx.credentials.Credential;
import androidx.credentials.CredentialManagerCallback;
import androidx.credentials.GetCredentialResponse;
import androidx.credentials.exceptions.GetCredentialCancellationException;
import androidx.credentials.exceptions.GetCredentialException;
import androidx.credentials.exceptions.GetCredentialInterruptedException;
import androidx.credentials.exceptions.NoCredentialException;

import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import call.UpdateCallback;

final class CredentialResultHandler implements CredentialManagerCallback<GetCredentialResponse, GetCredentialException> {

    /**
     * Typed as the interface, so results reach the updater only through onUpdate.
     */
    final UpdateCallback callback;

    CredentialResultHandler(FirstTimeLoginUpdater updater) {
        callback = updater;
    }

    @Override
    public final void onError(GetCredentialException exception) {
        // The stack trace is printed for every error, cancellations included.
        exception.printStackTrace();
        // Cancellations are only printed; every other error is reported as 159.
        if (!(exception instanceof GetCredentialCancellationException)) {
            if (!(exception instanceof GetCredentialInterruptedException)) {
                boolean ignored = exception instanceof NoCredentialException;
            }
            callback.onUpdate(159, exception);
        }
    }

    @Override
    public final void onResult(GetCredentialResponse holder) {
        Credential credential = holder.getCredential();
        String type = credential.getType();
        // The string is the Google ID library's credential type. TextUtils.equals accepts a null
        // type, which counts as a mismatch and goes to the 195 branch.
        boolean matches = TextUtils.equals(type, "com.google.android.libraries.identity.googleid.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL");

        if (matches) {
            try {
                // createFrom parses the credential's data bundle; a malformed bundle throws and
                // lands in the catch below.
                GoogleIdTokenCredential googleIdTokenCredential = GoogleIdTokenCredential.createFrom(credential.getData());
                FirstTimeLoginActivity.GoogleCredentialInfo googleCredentialInfo =
                        new FirstTimeLoginActivity.GoogleCredentialInfo(googleIdTokenCredential);
                callback.onUpdate(0, googleCredentialInfo);
            } catch (Exception e) {
                e.printStackTrace();
                // The update is delivered before the Crashlytics report, so the caller is notified
                // even if reporting throws.
                callback.onUpdate(159, e);
                FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
                crashlytics.recordException(e);
            }
        } else {
            type = credential.getType();
            // The caller receives the unexpected type string as its object, not an exception.
            callback.onUpdate(195, type);
            FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
            String msg = "Error Credential Type:" + credential.getType();
            RuntimeException e = new RuntimeException(msg);
            crashlytics.recordException(e);
        }
    }
}
