// Stand-in for the Facebook SDK (facebook-core): sign-in services are not rebuilt; profiles are the test account's, set by the stand-in LoginManager.
package com.facebook;

import android.net.Uri;

public final class Profile {

    private final String id;
    private final String name;
    private final Uri linkUri;

    public Profile(String id, String name, Uri linkUri) {
        this.id = id;
        this.name = name;
        this.linkUri = linkUri;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public Uri getLinkUri() {
        return linkUri;
    }
}
