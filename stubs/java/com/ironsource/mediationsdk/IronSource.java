// Stand-in for the ironSource mediation SDK (com.ironsource.sdk:mediationsdk, not served by any
// registry here), written from its callers (ads.AdManager, com.alnolor.base.ads.Banner). It loads
// no ads: initialization completes, every interstitial or banner load reports "no fill" and no
// interstitial is ever ready. Callbacks arrive later on the main thread, like the SDK's.
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.InitializationListener;
import com.ironsource.mediationsdk.sdk.InterstitialListener;

public final class IronSource {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static InterstitialListener interstitialListener;

    private IronSource() {
    }

    public static void init(Activity activity, String appKey, final InitializationListener listener) {
        if (listener != null) {
            MAIN.post(listener::onInitializationComplete);
        }
    }

    public static void setInterstitialListener(InterstitialListener listener) {
        interstitialListener = listener;
    }

    public static void loadInterstitial() {
        final InterstitialListener listener = interstitialListener;
        if (listener != null) {
            MAIN.post(() -> listener.onInterstitialAdLoadFailed(IronSourceError.noFill()));
        }
    }

    public static boolean isInterstitialReady() {
        return false;
    }

    public static void showInterstitial() {
        final InterstitialListener listener = interstitialListener;
        if (listener != null) {
            MAIN.post(() -> listener.onInterstitialAdShowFailed(IronSourceError.noFill()));
        }
    }

    public static IronSourceBannerLayout createBanner(Activity activity, ISBannerSize size) {
        return new IronSourceBannerLayout(activity, size);
    }

    public static void loadBanner(IronSourceBannerLayout banner) {
        if (banner != null) {
            MAIN.post(banner::reportNoFill);
        }
    }

    public static void destroyBanner(IronSourceBannerLayout banner) {
        if (banner != null) {
            banner.destroy();
        }
    }
}
