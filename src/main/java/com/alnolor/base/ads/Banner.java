package com.alnolor.base.ads;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import ads.OnReadyListener;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxAdView;
import com.alnolor.base.R;
import com.alnolor.base.model.BaseConfig;
import com.alnolor.base.model.Settings;
import com.ironsource.mediationsdk.ISBannerSize;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.IronSourceBannerLayout;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.BannerListener;

import util.AppLog;
import util.DateUtils;

public class Banner extends RelativeLayout {
    private RelativeLayout bannerContainer;
    private boolean loadOnInit = true;
    private MaxAdView maxAdView;
    private IronSourceBannerLayout ironSourceBanner;
    private OnReadyListener listener;

    public Banner(Context context, AttributeSet attrs) {
        super(context, attrs);
        setAttributes(attrs);
        init();
    }

    private void reset() {
        try {
            if (bannerContainer != null) {
                bannerContainer.removeAllViews();
                bannerContainer.setPadding(0, 0, 0, 0);
            }
            removeAllViews();
            destroyAds();
        } catch (Exception ignored) {
        }
    }

    private void init() {
        View rootView = inflate(getContext(), R.layout.banner_layout, null);
        addView(rootView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        bannerContainer = rootView.findViewById(R.id.banner_container);

        if (loadOnInit)
            loadBanner();
    }

    private void loadBanner() {
        if (!BaseConfig.getInstance().getConfig_ads().getAdmobConfig().showBanner()) {
            AppLog.i("sdk config ads admob showbanner false");
            reset();
            if (listener != null)
                listener.onReady();
            return;
        }
        if (Settings.getInstance().isPurChase("upgrade_premium")) {
            AppLog.i("da purchase. khong hien banner");
            reset();
            if (listener != null)
                listener.onReady();
            return;
        }

        AppLog.i("load banner -------- " + getContext());
        if (getContext() instanceof Activity) {
            Activity activity = (Activity) getContext();

            if (Settings.getInstance().checkIS()) {
                if (ironSourceBanner != null) {
                    IronSource.destroyBanner(ironSourceBanner);
                    ironSourceBanner = null;
                }

                ironSourceBanner = IronSource.createBanner(activity, ISBannerSize.BANNER);
                ironSourceBanner.setBannerListener(new BannerListener() {
                    @Override
                    public void onBannerAdLoaded() {
                        AppLog.i("onBannerAdLoaded IS");
                    }

                    @Override
                    public void onBannerAdLoadFailed(IronSourceError ironSourceError) {
                        AppLog.e("onBannerAdLoadFailed IS " + ironSourceError.getErrorMessage() + "  " + ironSourceError.getErrorCode());
                        reset();
                    }

                    @Override
                    public void onBannerAdClicked() {
                    }

                    @Override
                    public void onBannerAdScreenPresented() {

                    }

                    @Override
                    public void onBannerAdScreenDismissed() {

                    }

                    @Override
                    public void onBannerAdLeftApplication() {
                    }
                });
                LayoutParams playerParams = new LayoutParams(LayoutParams.MATCH_PARENT,
                        DateUtils.dpToPx(activity, 50));
                bannerContainer.removeAllViews();
                bannerContainer.setPadding(0, (int) getResources().getDimension(R.dimen.banner_padding), 0, (int) getResources().getDimension(R.dimen.banner_padding));
                bannerContainer.addView(ironSourceBanner, playerParams);
                IronSource.loadBanner(ironSourceBanner);
            } else {
                maxAdView = new MaxAdView("YOUR_MAX_BANNER_AD_UNIT_ID", activity);
                maxAdView.setListener(new MaxAdViewAdListener() {
                    @Override
                    public void onAdExpanded(MaxAd ad) {
                    }

                    @Override
                    public void onAdCollapsed(MaxAd ad) {
                    }

                    @Override
                    public void onAdLoaded(MaxAd ad) {
                        AppLog.i("onAdLoaded MAX banner");
                    }

                    @Override
                    public void onAdLoadFailed(String adUnitId, MaxError error) {
                        AppLog.e("onAdLoadFailed MAX banner");
                        reset();
                    }

                    @Override
                    public void onAdDisplayed(MaxAd ad) {
                    }

                    @Override
                    public void onAdHidden(MaxAd ad) {
                    }

                    @Override
                    public void onAdClicked(MaxAd ad) {
                    }

                    @Override
                    public void onAdDisplayFailed(MaxAd ad, MaxError error) {
                    }
                });
                // Full width, fixed banner height
                int width = LayoutParams.MATCH_PARENT;
                int mAdViewHeight = getResources().getDimensionPixelSize(R.dimen.banner_height);
                maxAdView.setLayoutParams(new LayoutParams(width, mAdViewHeight));
                bannerContainer.removeAllViews();
                bannerContainer.setPadding(0, (int) getResources().getDimension(R.dimen.banner_padding), 0, (int) getResources().getDimension(R.dimen.banner_padding));
                bannerContainer.addView(maxAdView, maxAdView.getLayoutParams());
                maxAdView.loadAd();
            }
        } else
            reset();
    }

    private void setAttributes(AttributeSet attrs) {
        if (attrs != null) {
            TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.Banner);
            if (typedArray.hasValue(R.styleable.Banner_loadOnInit))
                loadOnInit = typedArray.getBoolean(R.styleable.Banner_loadOnInit, true);
            typedArray.recycle();
        }
    }

    public void destroyAds() {
        if (maxAdView != null) {
            maxAdView.destroy();
            maxAdView = null;
        }
        if (ironSourceBanner != null) {
            IronSource.destroyBanner(ironSourceBanner);
            ironSourceBanner = null;
        }
    }

    public void setListener(OnReadyListener listener) {
        this.listener = listener;
        loadBanner();
    }
}
