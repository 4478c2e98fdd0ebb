// Stand-in for AdMob (play-services-ads LoadAdError): the versions of play-services-ads on Maven Central don't resolve or predate this API, and no ad can be fetched offline.
package com.google.android.gms.ads;

/** The error a failed load reports. */
public final class LoadAdError extends AdError {
    public LoadAdError(int code, String message, String domain) {
        super(code, message, domain);
    }
}
