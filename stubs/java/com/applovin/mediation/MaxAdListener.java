// Stand-in for the AppLovin MAX SDK (com.applovin:applovin-sdk; the real SDK contacts its servers),
// written from its callers (ads.AdManager, ads.RewardedAdManager, com.alnolor.base.ads.Banner):
// the callbacks of a full-screen ad.
package com.applovin.mediation;

public interface MaxAdListener {
    void onAdLoaded(MaxAd ad);

    void onAdDisplayed(MaxAd ad);

    void onAdHidden(MaxAd ad);

    void onAdClicked(MaxAd ad);

    void onAdLoadFailed(String adUnitId, MaxError error);

    void onAdDisplayFailed(MaxAd ad, MaxError error);
}
