// Stand-in for the AppLovin MAX SDK (com.applovin:applovin-sdk; the real SDK contacts its servers),
// written from its callers (ads.AdManager, ads.RewardedAdManager, com.alnolor.base.ads.Banner):
// the callbacks of a rewarded ad.
package com.applovin.mediation;

public interface MaxRewardedAdListener extends MaxAdListener {
    void onRewardedVideoStarted(MaxAd ad);

    void onRewardedVideoCompleted(MaxAd ad);

    void onUserRewarded(MaxAd ad, MaxReward reward);
}
