// Stand-in for the Facebook SDK (facebook-login): sign-in services are not rebuilt; logIn signs the test account in at once and answers through the CallbackManager.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import androidx.activity.result.ActivityResultRegistryOwner;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.ProfileManager;
import com.facebook.TestAccount;
import com.facebook.internal.CallbackManagerImpl;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public class LoginManager {

    public static final Companion Companion = new Companion();

    public static final class Companion {
        private Companion() {
        }

        public LoginManager getInstance() {
            return LoginManager.getInstance();
        }
    }

    private static LoginManager instance;

    private Set<String> pendingPermissions;

    LoginManager() {
    }

    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    /**
     * There is no login dialog: the test account accepts every permission asked for, and the
     * result comes back through the callback manager under the login request code, as it would
     * when the login activity returns.
     */
    public final void logIn(ActivityResultRegistryOwner activityResultRegistryOwner,
                            CallbackManager callbackManager, Collection<String> permissions) {
        synchronized (this) {
            pendingPermissions = new LinkedHashSet<>(permissions);
        }
        final int requestCode = CallbackManagerImpl.RequestCodeOffset.Login.toRequestCode();
        new Handler(Looper.getMainLooper()).post(
                () -> callbackManager.onActivityResult(requestCode, Activity.RESULT_OK, null));
    }

    public boolean onActivityResult(int resultCode, Intent data,
                                    FacebookCallback<LoginResult> callback) {
        Set<String> granted;
        synchronized (this) {
            granted = pendingPermissions;
            pendingPermissions = null;
        }
        if (resultCode != Activity.RESULT_OK || granted == null) {
            return false;
        }
        AccessToken token = new AccessToken(TestAccount.TOKEN, TestAccount.APPLICATION_ID,
                TestAccount.USER_ID, granted);
        AccessToken.setCurrentAccessToken(token);
        ProfileManager.getInstance().setCurrentProfile(TestAccount.profile());
        if (callback != null) {
            callback.onSuccess(new LoginResult(token, granted, Collections.emptySet()));
        }
        return true;
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
        ProfileManager.getInstance().setCurrentProfile(null);
    }
}
