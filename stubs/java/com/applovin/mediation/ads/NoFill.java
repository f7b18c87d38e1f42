// Stand-in for the AppLovin MAX SDK (com.applovin:applovin-sdk; the real SDK contacts its servers),
// written from its callers (ads.AdManager, ads.RewardedAdManager, com.alnolor.base.ads.Banner):
// not part of the SDK's API. Every load of this stand-in ends in a "no fill" load failure, posted to
// the main thread (never inside the load call itself).
package com.applovin.mediation.ads;

import android.os.Handler;
import android.os.Looper;

import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxError;

final class NoFill implements MaxError {
    private static final NoFill ERROR = new NoFill();

    private NoFill() {
    }

    @Override
    public String getMessage() {
        return "No Fill";
    }

    static void report(final String adUnitId, final MaxAdListener listener) {
        if (listener == null) return;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onAdLoadFailed(adUnitId, ERROR);
            }
        });
    }
}
