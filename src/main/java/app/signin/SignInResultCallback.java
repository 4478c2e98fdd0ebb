/*
 * Binder interface that receives the Status results of sign-out and revoke-access calls.
 */
package app.signin;

import android.os.IInterface;

import com.google.android.gms.common.api.Status;

public abstract interface SignInResultCallback extends IInterface {
	public abstract void onRevokeComplete(Status paramStatus);

	public abstract void onSignOutComplete(Status paramStatus);
}
