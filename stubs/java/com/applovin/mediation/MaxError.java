// Stand-in for the AppLovin MAX SDK (com.applovin:applovin-sdk; the real SDK contacts its servers),
// written from its callers (ads.AdManager, ads.RewardedAdManager, com.alnolor.base.ads.Banner):
// the error handed to onAdLoadFailed / onAdDisplayFailed.
package com.applovin.mediation;

public interface MaxError {
    String getMessage();
}
