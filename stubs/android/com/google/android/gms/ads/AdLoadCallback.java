// Stand-in for AdMob (play-services-ads AdLoadCallback): the versions of play-services-ads on Maven Central don't resolve or predate this API, and no ad can be fetched offline.
package com.google.android.gms.ads;

/** The result of a load; each does nothing unless overridden. */
public abstract class AdLoadCallback<AdT> {
    public void onAdLoaded(AdT ad) {
    }

    public void onAdFailedToLoad(LoadAdError loadAdError) {
    }
}
