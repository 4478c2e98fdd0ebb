/*
 * Rebuilds a SignInConfiguration from a parcel. readHeader gives the end position, and the loop
 * reads tagged fields until it is reached. Field 2 becomes the account name, field 5 the
 * GoogleSignInOptions, and any other field is skipped. ensureAtEnd runs before the object is
 * built.
 */
package app.signin;

import android.os.Parcel;
import android.os.Parcelable;

import app.parcel.ParcelReader;

import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.internal.SignInConfiguration;

public final class SignInConfigurationCreator implements Parcelable.Creator {
	@Override
	public final Object createFromParcel(Parcel in) {
		int header = ParcelReader.readHeader(in);
		String accountName = null;
		GoogleSignInOptions signInOptions = null;
		char c;
		while (in.dataPosition() < header) {
			int p = in.readInt();
			// The char cast keeps the low 16 bits of p as the field id, while the full int is
			// passed to the readers.
			switch (c = (char) p) {
			case 2:
				accountName = ParcelReader.createString(p, in);
				break;
			case 5:
				signInOptions = ParcelReader.createParcelable(in, p, GoogleSignInOptions.CREATOR);
				break;
			default:
				ParcelReader.skipField(p, in);
				break;
			}
		}

		ParcelReader.ensureAtEnd(header, in);
		return new SignInConfiguration(accountName, signInOptions);
	}

	@Override
	public final Object[] newArray(int size) {
		return new SignInConfiguration[size];
	}
}
