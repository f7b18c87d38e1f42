// Stand-in for the AppLovin MAX SDK (com.applovin:applovin-sdk; the real SDK contacts its servers),
// written from its callers (ads.AdManager, ads.RewardedAdManager, com.alnolor.base.ads.Banner):
// a loaded ad. This stand-in never loads one, so no instance is ever created.
package com.applovin.mediation;

public interface MaxAd {
}
