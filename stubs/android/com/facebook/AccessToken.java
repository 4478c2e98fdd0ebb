// Stand-in for the Facebook SDK (facebook-core): sign-in services are not rebuilt; the token is the test account's, set by the stand-in LoginManager.
package com.facebook;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Keeps the current token only in a static field, whereas the Facebook SDK also caches it on the
 * device and broadcasts each change.
 */
public final class AccessToken {

    private static AccessToken currentAccessToken;

    private final String token;
    private final String applicationId;
    private final String userId;
    private final Set<String> permissions;

    public AccessToken(String accessToken, String applicationId, String userId, Set<String> permissions) {
        this.token = accessToken;
        this.applicationId = applicationId;
        this.userId = userId;
        this.permissions = Collections.unmodifiableSet(new HashSet<>(permissions));
    }

    public static synchronized AccessToken getCurrentAccessToken() {
        return currentAccessToken;
    }

    public static synchronized void setCurrentAccessToken(AccessToken accessToken) {
        currentAccessToken = accessToken;
    }

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }

    public Set<String> getPermissions() {
        return permissions;
    }
}
