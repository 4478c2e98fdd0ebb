// Stand-in for the Facebook SDK (facebook-core): sign-in services are not rebuilt; the SDK's FacebookException stands in the tree as app.login.FacebookSdkException.
package com.facebook;

import app.login.FacebookSdkException;

public interface FacebookCallback<RESULT> {
    void onSuccess(RESULT result);

    void onError(FacebookSdkException error);
}
