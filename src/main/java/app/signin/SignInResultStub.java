/*
 * Dispatches incoming binder transactions to the SignInResultCallback methods. For codes 102 and
 * 103 it reads a Status, calls onSignOutComplete or onRevokeComplete and writes an empty reply.
 * Unknown codes return false.
 */
package app.signin;

import android.os.Parcel;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.internal.auth_api.zbb;
import com.google.android.gms.internal.auth_api.zbc;

public abstract class SignInResultStub extends zbb implements SignInResultCallback {
	public SignInResultStub(String descriptor) {
		super(descriptor);
	}

	@Override
	protected final boolean zba(int code, Parcel data, Parcel reply, int flags) {
		switch (code) {
		// Code 101 reads its account and status but then always throws, so it never reaches a
		// callback.
		case 101:
			GoogleSignInAccount signInAccount = (GoogleSignInAccount) zbc
					.zba(data, GoogleSignInAccount.CREATOR);
			Status status = (Status) zbc.zba(data, Status.CREATOR);
			zbc.zbb(data);
			throw new UnsupportedOperationException();
		case 102:
			status = (Status) zbc.zba(data, Status.CREATOR);
			zbc.zbb(data);
			onSignOutComplete(status);
			reply.writeNoException();
			return true;
		case 103:
			status = (Status) zbc.zba(data, Status.CREATOR);
			zbc.zbb(data);
			onRevokeComplete(status);
			reply.writeNoException();
			return true;
		default:
		}

		return false;
	}
}
