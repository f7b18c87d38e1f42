// Stand-in for the AppLovin MAX SDK (com.applovin:applovin-sdk; the real SDK contacts its servers),
// written from its callers (ads.AdManager, ads.RewardedAdManager, com.alnolor.base.ads.Banner):
// the reward of a rewarded ad. This stand-in never grants one.
package com.applovin.mediation;

public interface MaxReward {
}
