// Stand-in for Firebase (firebase-common FirebaseCommonRegistrar): the code names it in a merged callback, and the Firebase set the app uses is not served complete by Maven Central.
package com.google.firebase;

import android.content.Context;

/**
 * Only the member the app's merged callback (app.login.TabAndBillingCallback.resolveVersion)
 * calls: {@code a} is the name it uses for the registrar's library-version factory. With no
 * Firebase libraries here there is no version to report, so it answers "".
 */
public class FirebaseCommonRegistrar {
    public static String a(Context context) {
        return "";
    }
}
