/*
 * Serves several callback roles, and only onCompleted depends on mode. For a true result, mode 1
 * sets FacebookSdk.q, mode 2 calls Monitor.start, and any other mode calls
 * WatcherInstaller.install. apply hands a TransportEvent to b0_2.a. resolveVersion reports the
 * app's minSdkVersion as a string.
 */
package app.login;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;

import com.facebook.FacebookSdk;

import app.functions.Transformer;
import app.instrument.WatcherInstaller;
import app.internal.FeatureGate;
import app.libversion.LibraryVersionComponents;
import app.monitoring.Monitor;
import app.transport.TransportEvent;

public final class SdkSettingsCallback implements FeatureGate.Callback, LibraryVersionComponents.VersionResolver, Transformer {
    public final int mode;

    public SdkSettingsCallback(int mode) {
        this.mode = mode;
    }

    @Override
    public final Object apply(Object obj) {
        TransportEvent event = (TransportEvent) obj;
        // getClass() throws NullPointerException on a null event before b0_2.a is reached.
        event.getClass();
        return com.google.firebase.messaging.b0_2.a(event);
    }

    @Override
    public final String resolveVersion(Context context) {
        ApplicationInfo applicationInfo = context.getApplicationInfo();
        if (applicationInfo == null) {
            return "";
        }
        // ApplicationInfo.minSdkVersion exists only from API 24, so older devices get an empty
        // string, the same as when there is no ApplicationInfo.
        if (Build.VERSION.SDK_INT < 24) {
            return "";
        }
        return String.valueOf(applicationInfo.minSdkVersion);
    }

    @Override
    public final void onCompleted(boolean z) {
        switch (this.mode) {
            case 1:
                if (z) {
                    FacebookSdk.q = true;
                    return;
                }
                // For mode 1 with false, only FacebookSdk.a is read and FacebookSdk.q is left
                // unchanged.
                FacebookSdk sdk = FacebookSdk.a;
                return;
            case 2:
                if (z) {
                    Monitor.start();
                    return;
                }
                return;
            default:
                if (z) {
                    WatcherInstaller.install();
                    return;
                }
                return;
        }
    }
}
