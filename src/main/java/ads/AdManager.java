/*
 * Shows interstitial popups from one of three sources: an IronSource interstitial, an AppLovin MAX
 * interstitial, or the in-app MoreAppsActivity that promotes other apps. initAds picks the
 * network. When Settings allows IronSource it initializes only IronSource; otherwise it
 * initializes MAX, whose callback also sets up RewardedAdManager. showPopup gates display by
 * premium purchase, time since app start and time since the last popup, while showPopupNow checks
 * only the purchase. Both store the calling activity and its data in shared fields, which the
 * close and show-failure callbacks hand back through onPopupClosed before loading the next ad.
 */
package ads;

import android.app.Activity;
import android.content.Intent;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;
import com.alnolor.base.model.BaseConfig;
import com.alnolor.base.model.Settings;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.integration.IntegrationHelper;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.InitializationListener;
import com.ironsource.mediationsdk.sdk.InterstitialListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

import app.base.AppBaseActivity;
import util.AppLog;
import util.DateUtils;

public class AdManager {
	private static AdManager instance;
	private MaxInterstitialAd maxInterstitial;
	/**
	 * Activity and payload of the most recent show request. The IronSource and MAX close and
	 * show-failure callbacks pass popupData back to caller.onPopupClosed. showPopup overwrites
	 * both once its gates pass, and showPopupNow overwrites them for non-premium users.
	 */
	private AppBaseActivity caller;
	private Object popupData = null;

	public static AdManager getInstance() {
		if (instance == null) instance = new AdManager();
		return instance;
	}

	/**
	 * Returns false without touching IronSource when Settings.checkIS() is false, which makes
	 * initAds fall back to MAX. Otherwise it starts IronSource initialization asynchronously and
	 * returns true at once. The interstitial listener is installed and the first load requested
	 * only inside onInitializationComplete.
	 */
	private boolean loadIronSourcePopup(final Activity activity) {
		if (!Settings.getInstance().checkIS()) {
			AppLog.info("bỏ qua load popup IS.");
			return false;
		}
		AppLog.info("init IS ------------------");
		InitializationListener initListener = new InitializationListener() {
			@Override
			public void onInitializationComplete() {
				AppLog.info("onInitializationComplete --------");

				AppLog.info("load popup IS");

				IntegrationHelper.validateIntegration(activity);
				// Set the ironSource interstitial (full screen) ad listener.
				IronSource.setInterstitialListener(new InterstitialListener() {
					/**
					 * Invoked when Interstitial Ad is ready to be shown after load function was called.
					 */
					@Override
					public void onInterstitialAdReady() {
						AppLog.info("onInterstitialAdReady IS");
					}
					/**
					 * invoked when there is no Interstitial Ad available after calling load function.
					 */
					@Override
					public void onInterstitialAdLoadFailed(IronSourceError error) {
						AppLog.error("onInterstitialAdLoadFailed IS: " + error.getErrorCode() + "  " + error.getErrorMessage());
					}
					/**
					 * Invoked when the Interstitial Ad Unit is opened.
					 */
					@Override
					public void onInterstitialAdOpened() {
					}
					/*
					 * Invoked when the ad is closed and the user is about to return to the application.
					 */
					@Override
					public void onInterstitialAdClosed() {
						// Closing returns control to the requesting activity, then queues the next
						// interstitial so a later showPopup can find one ready.
						if (caller != null) {
							caller.onPopupClosed(popupData);
						}
						IronSource.loadInterstitial();
					}
					/*
					 * Invoked when the ad was opened and shown successfully.
					 */
					@Override
					public void onInterstitialAdShowSucceeded() {
					}

					/*
					 * Invoked when the ad failed to show.
					 */
					@Override
					public void onInterstitialAdShowFailed(IronSourceError error) {
						// A show failure is handled like a close, so the caller's flow continues
						// even though nothing was displayed.
						if (caller != null) {
							caller.onPopupClosed(popupData);
						}
						IronSource.loadInterstitial();
					}
					/*
					 * Invoked when the end user clicked on the interstitial ad.
					 */
					@Override
					public void onInterstitialAdClicked() {
					}
				});

				IronSource.loadInterstitial();//load ads
			}
		};
		// Set the InitializationListener
		if (Settings.getInstance().status != 1) {
			IronSource.init(activity, "IRONSOURCE_APP_KEY", initListener);
		} else {
			IronSource.init(activity, "IRONSOURCE_APP_KEY_ALT", initListener);
		}

		return true;
	}


	private void loadMaxPopup(Activity activity) {
		//loại bỏ ads cũ trước khi khởi tạo mới
		AppLog.info("load popup MAX");
		// Any earlier instance is destroyed before being replaced. Errors from destroy are
		// ignored, so a new ad unit is still created.
		if (maxInterstitial != null) {
			try {
				maxInterstitial.destroy();
			} catch (Exception e) {
			}
			maxInterstitial = null;
		}
		maxInterstitial = new MaxInterstitialAd("MAX_INTERSTITIAL_AD_UNIT_ID", activity);
		maxInterstitial.setListener(new MaxAdListener() {
			@Override
			public void onAdLoaded(MaxAd ad) {
				AppLog.info("onAdLoaded MAX popup");
			}

			@Override
			public void onAdDisplayed(MaxAd ad) {
			}

			@Override
			public void onAdHidden(MaxAd ad) {
				AppLog.info("onAdHidden MAX popup");
				// The next ad starts loading before the caller is told the popup ended.
				if (maxInterstitial != null) maxInterstitial.loadAd();
				if (caller != null) caller.onPopupClosed(popupData);
			}

			@Override
			public void onAdClicked(MaxAd ad) {

			}

			@Override
			public void onAdLoadFailed(String s, MaxError maxError) {
				AppLog.error("onAdLoadFailed MAX popup " + s + "   " + maxError.getMessage());
			}

			@Override
			public void onAdDisplayFailed(MaxAd ad, MaxError maxError) {
				if (maxInterstitial != null) maxInterstitial.loadAd();
				if (caller != null) caller.onPopupClosed(popupData);
			}
		});
		maxInterstitial.loadAd();
	}


	/**
	 * Does nothing for users who bought upgrade_premium. MAX is set up only when IronSource is not
	 * used. Its popup and RewardedAdManager are created in the SDK initialization callback, so
	 * maxInterstitial stays null until then and showPopup skips MAX meanwhile.
	 */
	public void initAds(final Activity activity) {
		if (!Settings.getInstance().isPurChase("upgrade_premium")) {
			AppLog.info("init popup");
			if (loadIronSourcePopup(activity)) {
				AppLog.info("load IS");
				return;
			}
			AppLog.info("init MAX ------------------");
			AppLovinSdk.getInstance(activity).setMediationProvider("max");
			try {
				// deviceTest.txt is read as a JSON array of objects, each with an adsID string. If
				// the read fails or any entry is bad, the error is logged, no IDs are applied, and
				// SDK initialization still proceeds.
				JSONArray jsonArray = new JSONArray(DateUtils.readAsset(activity, "deviceTest.txt"));
				List<String> list = new ArrayList<>();
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jsonObject = jsonArray.getJSONObject(i);
					list.add(jsonObject.getString("adsID"));
				}
				AppLovinSdk.getInstance(activity).getSettings().setTestDeviceAdvertisingIds(list);
			} catch (Exception e) {
				AppLog.error("set test ads applovin " + e.getMessage());
			}
			// Pass a context of your app. e.g. activity or application
			AppLovinSdk.initializeSdk(activity, new AppLovinSdk.SdkInitializationListener() {
				@Override
				public void onSdkInitialized(final AppLovinSdkConfiguration configuration) {
					AppLog.info("onSdkInitialized MAX.");
					RewardedAdManager.init(activity);
					loadMaxPopup(activity);
				}
			});

		} else {
			AppLog.debug("da purchase khong load popup");
		}
	}

	/**
	 * Returns true only when a popup was started. Gates run in order: premium purchase, then time
	 * since app start, then time since the last shown popup. Both config values are in seconds and
	 * are multiplied by 1000 to compare with millisecond clocks. For example, with
	 * time_start_show_popup 30, nothing shows until 30000 ms after the start time held in
	 * Settings.
	 */
	public boolean showPopup(AppBaseActivity app, Object data) {
		try {
			if (Settings.getInstance().isPurChase("upgrade_premium")) {
				AppLog.debug("da purchase khong hien thi popup");
				return false;
			}
			long current = System.currentTimeMillis();
			if ((current - Settings.getInstance().getTimeStartApp()) < BaseConfig.getInstance().getConfig_ads().getTime_start_show_popup() * 1000) {
				AppLog.debug("Chua du thoi gian start");
				return false;
			}
			if ((current - Settings.getInstance().getTimeShowPopup()) < BaseConfig.getInstance().getConfig_ads().getOffset_time_show_popup() * 1000) {
				AppLog.debug("Chua du thoi gian show before");
				return false;
			}
			caller = app;
			popupData = data;


			// nextInt(100) yields 0 to 99, so a random_show_local_popup of 20 picks the in-app
			// promotion about 20% of the time, provided more_apps is not empty; otherwise the ad
			// networks are tried.
			if (new Random().nextInt(100) < BaseConfig.getInstance().getThumnail_config().getRandom_show_local_popup() && BaseConfig.getInstance().getMore_apps().size() > 0) {
				try {
					AppLog.debug("show popup custom object: " + data.toString());
					// Request code 2211 identifies the promotion popup when its result returns to
					// the caller. The last-shown time is stamped only after startActivityForResult
					// succeeds.
					app.startActivityForResult(new Intent(app, MoreAppsActivity.class), 2211);
					Settings.getInstance().setTimeShowPopup(System.currentTimeMillis());
					return true;
				} catch (Exception ex) {
					AppLog.exception("start popup custom", ex);
				}
			} else {
				try {
					// IronSource is tried before MAX. When it is not ready, a load is requested
					// and MAX is still tried in the same call. Any exception from IronSource is
					// swallowed so the MAX branch is reached.
					if (IronSource.isInterstitialReady()) {
						AppLog.info("show popup ironSource");
						IronSource.showInterstitial();
						Settings.getInstance().setTimeShowPopup(System.currentTimeMillis());
						return true;
					} else {
						IronSource.loadInterstitial();
					}
				} catch (Exception ex2) {
				}
				if (maxInterstitial != null) {
					if (maxInterstitial.isReady()) {
						AppLog.info("show popup MAX");
						maxInterstitial.showAd();
						Settings.getInstance().setTimeShowPopup(System.currentTimeMillis());
						return true;
					} else {
						// An unready MAX ad triggers a load and the call returns false, so a later
						// showPopup may succeed.
						maxInterstitial.loadAd();
					}
				}
			}
		} catch (Exception ex3) {
			AppLog.exception("popup", ex3);
		}
		return false;
	}

	/**
	 * Uses the same network order as showPopup but skips the time gates and does not update the
	 * last-shown time, so it does not affect the spacing enforced by showPopup.
	 */
	public boolean showPopupNow(AppBaseActivity app, Object data, boolean isWaitTask) {
		if (!Settings.getInstance().isPurChase("upgrade_premium")) {
			caller = app;
			popupData = data;
			try {
				if (IronSource.isInterstitialReady()) {
					AppLog.info("show popup ironSource");
					IronSource.showInterstitial();
					return true;
				} else {
					IronSource.loadInterstitial();
				}
			} catch (Exception e) {
			}
			if (maxInterstitial != null) {
				if (maxInterstitial.isReady()) {
					AppLog.info("show popup MAX");
					maxInterstitial.showAd();
					return true;
				} else {
					maxInterstitial.loadAd();
				}
			}
		} else {
			AppLog.info("da purchase khong hien thi popup");
		}
		return false;
	}


	/**
	 * Returns the payload of the latest show request; nothing here clears it after the popup
	 * closes.
	 */
	public Object getPopupData() {
		return popupData;
	}

}
