// Stand-in for AdMob (play-services-ads MobileAds): the versions of play-services-ads on Maven Central don't resolve or predate this API, and no ad can be fetched offline.
package com.google.android.gms.ads;

import android.content.Context;

/** Starts the ad SDK; the stand-in has nothing to start. */
public class MobileAds {
    public static void initialize(Context context) {
    }
}
