// Stand-in for AdMob (play-services-ads RewardedAdLoadCallback): the versions of play-services-ads on Maven Central don't resolve or predate this API, and no ad can be fetched offline.
package com.google.android.gms.ads.rewarded;

import com.google.android.gms.ads.AdLoadCallback;

public abstract class RewardedAdLoadCallback extends AdLoadCallback<RewardedAd> {
}
