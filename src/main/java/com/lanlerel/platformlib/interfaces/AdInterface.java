/*
 * Declares the ad operations a platform supplies: a user id, a banner switch, checks and show
 * calls for offer walls, interstitial and rewarded ads, and ad-identifier queries.
 */
package com.lanlerel.platformlib.interfaces;

public interface AdInterface
{
	void setUserId(String userId);
	
	void setBannerEnabled(boolean enabled);

	boolean isOfferWallAvailable(String source);
	boolean isInterstitialAdAvailable(String source);
	boolean isRewardedAdAvailable(String source);
	
	/**
	 * Each show call takes the same source string used by the matching availability check.
	 */
	void showOfferWall(String source, int callbackId);
	void showInterstitialAd(String source, int callbackId);
	void showRewardedAd(String source, int callbackId);

	String getAdId();
	boolean isLimitAdTrackingEnabled();
}
