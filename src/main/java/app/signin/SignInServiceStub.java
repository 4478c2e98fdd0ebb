/*
 * Handles incoming transactions for the sign-in service. Code 1 calls C0 and code 2 calls B0 on
 * this object cast to j_2, then returns true without writing reply data. Other codes return false.
 */
package app.signin;

import android.os.Parcel;

import com.google.android.gms.internal.auth_api.zbb;

public abstract class SignInServiceStub extends zbb {
	public SignInServiceStub(String descriptor) {
		super(descriptor);
	}

	@Override
	protected final boolean zba(int code, Parcel data, Parcel reply, int flags) {
		switch (code) {
		// The cast requires the concrete subclass to be j_2, or these codes throw
		// ClassCastException.
		case 1:
			((com.google.android.gms.auth.api.signin.internal.j_2) this).C0();
			break;
		case 2:
			((com.google.android.gms.auth.api.signin.internal.j_2) this).B0();
			break;
		default:
			return false;
		}
		return true;
	}
}
