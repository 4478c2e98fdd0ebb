/*
 * Stores a registration id in the private "MainActivity" preferences, together with the app
 * version code at the time of saving.
 */
package app.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public final class RegistrationStore {
    private static int getVersionCode(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

    /**
     * Returns "" when nothing is stored or when the saved version differs from the installed one,
     * so an update invalidates the id. A missing version reads as Integer.MIN_VALUE, which never
     * matches a real version code.
     */
    public static String getRegistrationId(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("MainActivity", 0);
        String registrationId = prefs.getString("registration_id", "");
        if (registrationId.isEmpty()) {
            return "";
        } else if (prefs.getInt("appVersion", Integer.MIN_VALUE) != getVersionCode(context)) {
            return "";
        } else {
            return registrationId;
        }
    }

    /**
     * Saves the current version code with the id. commit writes synchronously, and its result is
     * ignored.
     */
    public static void saveRegistrationId(Context context, String registrationId) {
        SharedPreferences prefs = context.getSharedPreferences("MainActivity", 0);
        int appVersion = getVersionCode(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("registration_id", registrationId);
        editor.putInt("appVersion", appVersion);
        editor.commit();
    }
}
