// Stand-in for Firebase (firebase-datatransport TransportRegistrar): the code names it in a merged callback, and the Firebase set the app uses is not served complete by Maven Central.
package com.google.firebase.datatransport;

/**
 * Only the member the app's merged callback (app.login.TabAndBillingCallback.create) calls:
 * {@code b} is the name it uses for the registrar's transport-factory factory. Nothing is sent
 * from here, so it builds no transport and answers null.
 */
public class TransportRegistrar {
    public static Object b(Object container) {
        return null;
    }
}
