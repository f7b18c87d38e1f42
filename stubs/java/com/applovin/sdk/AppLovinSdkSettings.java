// Stand-in for the AppLovin MAX SDK (com.applovin:applovin-sdk; the real SDK contacts its servers),
// written from its callers (ads.AdManager, ads.RewardedAdManager, com.alnolor.base.ads.Banner):
// the SDK settings; they hold what is set.
package com.applovin.sdk;

import java.util.List;

public class AppLovinSdkSettings {
    private List<String> testDeviceAdvertisingIds;

    public void setTestDeviceAdvertisingIds(List<String> testDeviceAdvertisingIds) {
        this.testDeviceAdvertisingIds = testDeviceAdvertisingIds;
    }
}
