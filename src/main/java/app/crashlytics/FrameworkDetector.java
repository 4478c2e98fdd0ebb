/*
 * Reports whether the app uses Unity or Flutter, and the Unity version when there is one. The
 * check runs at most once per detector. The first call to either getter builds a FrameworkInfo
 * that both getters then share. If neither framework is found, both values are null.
 */
package app.crashlytics;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.IOException;
import java.io.InputStream;

/** Detects framework information for a Unity or Flutter application. */
public final class FrameworkDetector {
    private final Context context;
    /**
     * Stays null until a getter is first called.
     */
    private FrameworkInfo cachedVersionInfo;

    public FrameworkDetector(Context context) {
        this.context = context;
        this.cachedVersionInfo = null;
    }

    /**
     * A successful open of "flutter_assets/NOTICES.Z" counts as Flutter. An IOException or a null
     * AssetManager gives false.
     */
    static boolean hasFlutterAssets(FrameworkDetector detector) {
        Context ctx = detector.context;
        AssetManager assets = ctx.getAssets();
        boolean found = false;
        if (assets != null) {
            try {
                InputStream stream = ctx.getAssets().open("flutter_assets/NOTICES.Z");
                if (stream != null) {
                    stream.close();
                }
                found = true;
            } catch (IOException ignored) {
            }
        }
        return found;
    }

    public final String getFrameworkName() {
        if (cachedVersionInfo == null) {
            cachedVersionInfo = new FrameworkInfo();
        }
        return cachedVersionInfo.frameworkName;
    }

    public final String getFrameworkVersion() {
        if (cachedVersionInfo == null) {
            cachedVersionInfo = new FrameworkInfo();
        }
        return cachedVersionInfo.frameworkVersion;
    }

    private final class FrameworkInfo {
        private final String frameworkName;
        private final String frameworkVersion;

        FrameworkInfo() {
            String resourceName = "com.google.firebase.crashlytics.unity_version";
            // getIdentifier returns 0 when no string resource has that name in the app package.
            int resourceId = context.getResources().getIdentifier(resourceName, "string", context.getPackageName());
            if (resourceId != 0) {
                // unity_version resource exists
                this.frameworkName = "Unity";
                this.frameworkVersion = context.getResources().getString(resourceId);
            } else if (hasFlutterAssets(FrameworkDetector.this)) {
                this.frameworkName = "Flutter";
                this.frameworkVersion = null;
            } else {
                this.frameworkName = null;
                this.frameworkVersion = null;
            }
        }
    }
}
