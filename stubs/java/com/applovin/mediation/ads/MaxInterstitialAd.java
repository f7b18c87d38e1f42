// Stand-in for the AppLovin MAX SDK (com.applovin:applovin-sdk; the real SDK contacts its servers),
// written from its callers (ads.AdManager, ads.RewardedAdManager, com.alnolor.base.ads.Banner):
// an interstitial. It is never ready; every loadAd() reports a load failure and showAd() does nothing.
package com.applovin.mediation.ads;

import android.app.Activity;

import com.applovin.mediation.MaxAdListener;

public class MaxInterstitialAd {
    private final String adUnitId;
    private MaxAdListener listener;

    public MaxInterstitialAd(String adUnitId, Activity activity) {
        this.adUnitId = adUnitId;
    }

    public void setListener(MaxAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        NoFill.report(adUnitId, listener);
    }

    public boolean isReady() {
        return false;
    }

    public void showAd() {
    }

    public void destroy() {
        listener = null;
    }
}
