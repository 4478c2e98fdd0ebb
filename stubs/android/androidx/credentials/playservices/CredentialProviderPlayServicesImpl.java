// Stand-in for the Play services credential provider (androidx.credentials:credentials-play-services-auth, not served): Google sign-in is not rebuilt, so a Google ID request returns the test account, with no network.
package androidx.credentials.playservices;

import android.content.Context;
import android.os.CancellationSignal;

import androidx.credentials.ClearCredentialStateRequest;
import androidx.credentials.CreateCredentialRequest;
import androidx.credentials.CreateCredentialResponse;
import androidx.credentials.CredentialManagerCallback;
import androidx.credentials.CredentialOption;
import androidx.credentials.CredentialProvider;
import androidx.credentials.GetCredentialRequest;
import androidx.credentials.GetCredentialResponse;
import androidx.credentials.exceptions.ClearCredentialException;
import androidx.credentials.exceptions.CreateCredentialException;
import androidx.credentials.exceptions.CreateCredentialUnsupportedException;
import androidx.credentials.exceptions.GetCredentialCancellationException;
import androidx.credentials.exceptions.GetCredentialException;
import androidx.credentials.exceptions.NoCredentialException;

import com.google.android.libraries.identity.googleid.GetGoogleIdOption;
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.concurrent.Executor;

public final class CredentialProviderPlayServicesImpl implements CredentialProvider {

    static final String TEST_SUBJECT = "100000000000000000001";
    static final String TEST_EMAIL = "test.user@example.com";
    static final String TEST_GIVEN_NAME = "Test";
    static final String TEST_FAMILY_NAME = "User";

    public CredentialProviderPlayServicesImpl(Context context) {
    }

    @Override
    public boolean isAvailableOnDevice() {
        // Always true in this stub, whereas the library first checks that Google Play services is
        // usable on the device.
        return true;
    }

    @Override
    public void onGetCredential(Context context, GetCredentialRequest request,
                                CancellationSignal cancellationSignal, Executor executor,
                                CredentialManagerCallback<GetCredentialResponse, GetCredentialException> callback) {
        if (cancellationSignal != null && cancellationSignal.isCanceled()) {
            executor.execute(() -> callback.onError(new GetCredentialCancellationException("The request was cancelled")));
            return;
        }
        String audience = null;
        for (CredentialOption option : request.getCredentialOptions()) {
            if (option instanceof GetGoogleIdOption) {
                audience = ((GetGoogleIdOption) option).getServerClientId();
                break;
            }
        }
        if (audience == null) {
            executor.execute(() -> callback.onError(new NoCredentialException("No credentials available")));
            return;
        }
        final GetCredentialResponse response;
        try {
            // Any request that carries a Google ID option is answered at once with the fixed test
            // account and an unsigned token. The library goes through Google Play services and the
            // user's accounts instead.
            GoogleIdTokenCredential credential = new GoogleIdTokenCredential.Builder()
                    .setId(TEST_EMAIL)
                    .setIdToken(idToken(audience))
                    .setDisplayName(TEST_GIVEN_NAME + " " + TEST_FAMILY_NAME)
                    .setGivenName(TEST_GIVEN_NAME)
                    .setFamilyName(TEST_FAMILY_NAME)
                    .build();
            response = new GetCredentialResponse(credential);
        } catch (JSONException e) {
            executor.execute(() -> callback.onError(new NoCredentialException(e.getMessage())));
            return;
        }
        executor.execute(() -> callback.onResult(response));
    }

    @Override
    public void onCreateCredential(Context context, CreateCredentialRequest request,
                                   CancellationSignal cancellationSignal, Executor executor,
                                   CredentialManagerCallback<CreateCredentialResponse, CreateCredentialException> callback) {
        // Creating a credential always fails as unsupported in this stub, while the library can
        // save passwords and passkeys through Play services.
        executor.execute(() -> callback.onError(
                new CreateCredentialUnsupportedException("Creating credentials is not supported")));
    }

    @Override
    public void onClearCredential(ClearCredentialStateRequest request,
                                  CancellationSignal cancellationSignal, Executor executor,
                                  CredentialManagerCallback<Void, ClearCredentialException> callback) {
        // Reports success without clearing anything, while the library clears the sign-in state
        // held by Play services.
        executor.execute(() -> callback.onResult(null));
    }

    /** An unsigned JWT (header.payload.signature, base64url) whose payload names the test account. */
    private static String idToken(String audience) throws JSONException {
        long now = System.currentTimeMillis() / 1000L;
        JSONObject header = new JSONObject().put("alg", "RS256").put("typ", "JWT");
        JSONObject payload = new JSONObject()
                .put("iss", "https://accounts.google.com")
                .put("aud", audience)
                .put("sub", TEST_SUBJECT)
                .put("email", TEST_EMAIL)
                .put("email_verified", true)
                .put("name", TEST_GIVEN_NAME + " " + TEST_FAMILY_NAME)
                .put("given_name", TEST_GIVEN_NAME)
                .put("family_name", TEST_FAMILY_NAME)
                .put("iat", now)
                .put("exp", now + 3600L);
        Base64.Encoder encoder = Base64.getUrlEncoder().withoutPadding();
        return encoder.encodeToString(header.toString().getBytes(StandardCharsets.UTF_8))
                + "." + encoder.encodeToString(payload.toString().getBytes(StandardCharsets.UTF_8))
                + "." + encoder.encodeToString("test-signature".getBytes(StandardCharsets.UTF_8));
    }
}
