// Stand-in for the ironSource mediation SDK's banner view (not served by any registry here),
// written from its caller com.alnolor.base.ads.Banner. It stays empty: a load reports "no fill"
// to the banner listener.
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.widget.FrameLayout;

import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.BannerListener;

public class IronSourceBannerLayout extends FrameLayout {
    private final ISBannerSize size;
    private BannerListener bannerListener;
    private boolean destroyed;

    public IronSourceBannerLayout(Activity activity, ISBannerSize size) {
        super(activity);
        this.size = size;
    }

    public ISBannerSize getSize() {
        return size;
    }

    public void setBannerListener(BannerListener listener) {
        this.bannerListener = listener;
    }

    public boolean isDestroyed() {
        return destroyed;
    }

    void reportNoFill() {
        if (!destroyed && bannerListener != null) {
            bannerListener.onBannerAdLoadFailed(IronSourceError.noFill());
        }
    }

    void destroy() {
        destroyed = true;
        bannerListener = null;
        removeAllViews();
    }
}
