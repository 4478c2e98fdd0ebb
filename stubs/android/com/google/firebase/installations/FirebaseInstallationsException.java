// Stand-in for Firebase Installations (FirebaseInstallationsException): the app's Firebase set is not served complete by Maven Central; the code names it in a throws clause.
package com.google.firebase.installations;

import com.google.firebase.FirebaseException;

public class FirebaseInstallationsException extends FirebaseException {
    public FirebaseInstallationsException(String message) {
        super(message);
    }
}
