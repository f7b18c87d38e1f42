/*
 * Callbacks RewardedAdManager delivers: reward granted, ad closed, or failure.
 */
package ads;

public interface RewardListener {
	void onRewarded();

	void onAdClosed();

	void onFailed();
}
