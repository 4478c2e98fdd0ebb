// Stand-in for the Facebook SDK (facebook-core): sign-in services are not rebuilt; only the type of GraphRequest's parameter.
package com.facebook;

public enum HttpMethod {
    GET, POST, DELETE
}
