package live.aha.ui;

import android.text.TextUtils;

import com.google.firebase.FirebaseApp;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import call.UpdateCallback;

/**
 * Reports credential results through onUpdate. Success sends 0 with GoogleCredentialInfo, failure
 * sends 159, and any other credential type sends 195 with its type string.
 */
final class CredentialResultHandler implements k0.k_2 {

    final UpdateCallback callback;

    CredentialResultHandler(FirstTimeLoginUpdater updater) {
        callback = updater;
    }

    @Override
    public final void a(Object error) {
        l0.k_2 exception = (l0.k_2) error;
        exception.printStackTrace();
        // Errors of type l0.i_2 are only printed; every other error is reported as 159.
        if (!(exception instanceof l0.i_2)) {
            if (!(exception instanceof l0.l_2)) {
                boolean ignored = exception instanceof l0.n_2;
            }
            callback.onUpdate(159, exception);
        }
    }

    @Override
    public final void onResult(Object result) {
        k0.t_2 holder = (k0.t_2) result;
        k0.h credential = holder.a();
        String type = credential.b();
        // Only Google ID token credentials are turned into GoogleCredentialInfo.
        boolean matches = TextUtils.equals(type, "com.google.android.libraries.identity.googleid.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL");

        if (matches) {
            try {
                q7.c_2 googleIdTokenCredential = q7.c_2.c(credential.a());
                FirstTimeLoginActivity.GoogleCredentialInfo googleCredentialInfo =
                        new FirstTimeLoginActivity.GoogleCredentialInfo(googleIdTokenCredential);
                callback.onUpdate(0, googleCredentialInfo);
            } catch (Exception e) {
                e.printStackTrace();
                // 159 is sent before the Crashlytics lookup, so the listener hears of the failure
                // even if that lookup throws.
                callback.onUpdate(159, e);
                FirebaseCrashlytics crashlytics = FirebaseApp.getInstance().get(FirebaseCrashlytics.class);
                if (crashlytics == null) {
                    // A missing Crashlytics component throws here, after onUpdate has already run.
                    throw new NullPointerException("FirebaseCrashlytics component is not present.");
                }
                crashlytics.recordException(e);
            }
        } else {
            type = credential.b();
            callback.onUpdate(195, type);
            FirebaseCrashlytics crashlytics = FirebaseApp.getInstance().get(FirebaseCrashlytics.class);
            if (crashlytics == null) {
                throw new NullPointerException("FirebaseCrashlytics component is not present.");
            }
            // The unexpected type is recorded in Crashlytics as a RuntimeException.
            String msg = "Error Credential Type:" + credential.b();
            RuntimeException e = new RuntimeException(msg);
            crashlytics.recordException(e);
        }
    }
}
