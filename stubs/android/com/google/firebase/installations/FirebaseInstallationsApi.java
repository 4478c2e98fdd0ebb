// Stand-in for Firebase Installations (FirebaseInstallationsApi): the app's Firebase set is not served complete by Maven Central; the code only names the type.
package com.google.firebase.installations;

public interface FirebaseInstallationsApi {
}
