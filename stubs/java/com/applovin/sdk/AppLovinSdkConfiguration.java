// Stand-in for the AppLovin MAX SDK (com.applovin:applovin-sdk; the real SDK contacts its servers),
// written from its callers (ads.AdManager, ads.RewardedAdManager, com.alnolor.base.ads.Banner):
// the configuration handed to onSdkInitialized. The callers read nothing from it.
package com.applovin.sdk;

public interface AppLovinSdkConfiguration {
}
