// Stand-in for Firebase (firebase-sessions FirebaseSessionsRegistrar): the code names it in a merged callback, and the Firebase set the app uses is not served complete by Maven Central.
package com.google.firebase.sessions;

/**
 * Only the member the app's merged callback (app.login.TabAndBillingCallback.create) calls:
 * {@code b} is the name it uses for the registrar's sessions factory. No sessions are tracked
 * here, so it builds nothing and answers null.
 */
public class FirebaseSessionsRegistrar {
    public static Object b(Object container) {
        return null;
    }
}
