/*
 * Client-side proxy for the remote sign-in service interface. Each method takes a parcel from zba
 * and writes the callback and options with zbc helpers. It then sends the parcel through zbb with
 * code 103 for revoking access or 102 for signing out.
 */
package app.signin;

import android.os.IBinder;
import android.os.Parcel;

import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.internal.auth_api.zba;
import com.google.android.gms.internal.auth_api.zbc;

public final class SignInServiceProxy extends zba
{
SignInServiceProxy(IBinder remote)
{
super(remote, "com.google.android.gms.auth.api.signin.internal.ISignInService");
}

public final void revokeAccess(SignInResultCallback callback, GoogleSignInOptions options)
{
Parcel localParcel = zba();
zbc.zbd(localParcel, callback);
zbc.zbc(localParcel, options);
zbb(103, localParcel);
}

public final void signOut(SignInResultCallback callback, GoogleSignInOptions options)
{
Parcel localParcel = zba();
zbc.zbd(localParcel, callback);
zbc.zbc(localParcel, options);
zbb(102, localParcel);
}
}
