// Stand-in for AdMob (play-services-ads RewardItem): the versions of play-services-ads on Maven Central don't resolve or predate this API, and no ad can be fetched offline.
package com.google.android.gms.ads.rewarded;

/** The reward a shown ad grants: an amount of a type. */
public interface RewardItem {
    int getAmount();

    String getType();
}
