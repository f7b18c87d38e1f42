/*
 * Wraps one MAX rewarded ad unit. The constructor installs a listener and starts the first load,
 * and each hide or display failure reloads the ad. Each init call replaces the static instance;
 * AdManager calls init after the MAX SDK initializes, and getInstance returns null before any
 * init. showRewardedAd stores the caller's RewardListener so that ad callbacks can report reward,
 * close or failure to it.
 */
package ads;

import android.app.Activity;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.ads.MaxRewardedAd;
import com.alnolor.base.model.BaseConfig;
import com.alnolor.base.model.Settings;

import util.AppLog;

public class RewardedAdManager {
	private static RewardedAdManager instance;
	/**
	 * Replaced on each showRewardedAd call; ad callbacks report to whichever listener was set
	 * last.
	 */
	private RewardListener listener;
	private MaxRewardedAd rewardedAd;


	public RewardedAdManager(Activity activity) {
		rewardedAd = MaxRewardedAd.getInstance("MAX_REWARDED_AD_UNIT_ID", activity);
		rewardedAd.setListener(new MaxRewardedAdListener() {
			@Override
			public void onRewardedVideoStarted(MaxAd ad) {
				AppLog.info("MAX onRewardedVideoStarted");
			}

			@Override
			public void onRewardedVideoCompleted(MaxAd ad) {
			}

			@Override
			public void onUserRewarded(MaxAd ad, MaxReward reward) {
				if (listener != null) listener.onRewarded();
			}

			@Override
			public void onAdLoaded(MaxAd ad) {

			}

			@Override
			public void onAdDisplayed(MaxAd ad) {

			}

			@Override
			public void onAdHidden(MaxAd ad) {
				if (listener != null) listener.onAdClosed();
				if (rewardedAd != null) rewardedAd.loadAd();
			}

			@Override
			public void onAdClicked(MaxAd ad) {

			}

			@Override
			public void onAdLoadFailed(String adUnitId, MaxError error) {

			}

			@Override
			public void onAdDisplayFailed(MaxAd ad, MaxError error) {
				if (listener != null) listener.onFailed();
				if (rewardedAd != null) rewardedAd.loadAd();
			}
		});
		rewardedAd.loadAd();
	}

	public void showRewardedAd(RewardListener listener) {
		this.listener = listener;

		long current = System.currentTimeMillis();
		// Elapsed milliseconds are divided by 1000 and compared with offset_time_show_reward in
		// seconds. If the last rewarded ad was shown 30 s ago and the offset is 60, then 30 > 60
		// is false and onRewarded fires immediately without an ad. Equal values also take that
		// branch.
		if (((current - Settings.getInstance().timeShowReward()) / 1000) >
				BaseConfig.getInstance().getConfig_ads().getOffset_time_show_reward()
		) {
			// With IronSource enabled and status 1, the request fails at once without consulting
			// MAX.
			if (Settings.getInstance().checkIS() && Settings.getInstance().status == 1) {
				if (listener != null) listener.onFailed();
			} else {
				if (rewardedAd != null && rewardedAd.isReady()) {
					rewardedAd.showAd();
					// The timestamp is recorded when showAd is called, not when the reward
					// arrives.
					Settings.getInstance().timeShowReward(System.currentTimeMillis());
				} else {
					if (listener != null) listener.onFailed();
				}
			}
		} else {
			if (listener != null)
				listener.onRewarded();
		}

	}

	public static RewardedAdManager getInstance() {
		return RewardedAdManager.instance;
	}

	public static void init(Activity activity) {
		RewardedAdManager.instance = new RewardedAdManager(activity);
	}
}
