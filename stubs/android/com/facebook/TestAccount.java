// Stand-in for the Facebook SDK: the one test account that the stand-in sign-in returns (sign-in services are not rebuilt).
package com.facebook;

import android.net.Uri;

public final class TestAccount {

    public static final String APPLICATION_ID = "000000000000000";
    public static final String USER_ID = "100000000000001";
    public static final String TOKEN = "EAAtestaccesstoken" + USER_ID;
    public static final String NAME = "Test User";
    public static final String EMAIL = "test.user@example.com";
    public static final String LINK = "https://www.facebook.com/app_scoped_user_id/" + USER_ID + "/";

    private TestAccount() {
    }

    public static Profile profile() {
        return new Profile(USER_ID, NAME, Uri.parse(LINK));
    }
}
