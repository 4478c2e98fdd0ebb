/*
 * Receives the service's reply, a status and a pending intent. It forwards both, with the held
 * TaskCompletionSource, to b_2.z.
 */
package app.fido;

import android.app.PendingIntent;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.internal.fido.zzq;
import com.google.android.gms.tasks.TaskCompletionSource;

final class CredentialCreationCallback extends zzq {
  /**
   * The task that the reply settles, supplied by CredentialCreationCall.
   */
  final TaskCompletionSource completionSource;

  CredentialCreationCallback(TaskCompletionSource completionSource) {
    this.completionSource = completionSource;
  }

  @Override
  public final void zzb(Status status, PendingIntent pendingIntent) {
    com.google.firebase.b_2.z(
        status, pendingIntent, completionSource);
  }
}
