/*
 * Adapts a FIDO2 credential creation request to a Google API call. Given the service client and a
 * task completion source, it sends the stored creation options together with a callback that later
 * settles that task.
 */
package app.fido;

import com.google.android.gms.common.api.internal.p_2;
import com.google.android.gms.fido.fido2.api.common.PublicKeyCredentialCreationOptions;
import com.google.android.gms.internal.fido.zzp;
import com.google.android.gms.internal.fido.zzs;
import com.google.android.gms.tasks.TaskCompletionSource;

public final class CredentialCreationCall implements p_2 {
  public final PublicKeyCredentialCreationOptions options;

  public CredentialCreationCall(Fido2Client fido2Client, PublicKeyCredentialCreationOptions options) {
    // Only the options are kept from the constructor arguments.
    this.options = options;
  }

  @Override
  public final void accept(Object findMyKeysApiClient, Object taskCompletionSource) {
    // Both arguments arrive as Object and are cast to zzp and TaskCompletionSource. Arguments of
    // other types throw ClassCastException.
    zzp client = (zzp) findMyKeysApiClient;
    TaskCompletionSource completionSource = (TaskCompletionSource) taskCompletionSource;
    CredentialCreationCallback credentialCreationCallback =
        new CredentialCreationCallback(completionSource);
    ((zzs) client.getService()).zzc(credentialCreationCallback, options);
  }
}
