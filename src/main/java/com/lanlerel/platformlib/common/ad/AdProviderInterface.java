/*
 * Contract for an ad provider: a name, an optional user id, three ad kinds shown through an
 * AdCallback, and an availability check for each kind.
 */
package com.lanlerel.platformlib.common.ad;

public interface AdProviderInterface
{
	public String getProviderName();
	public void setUserId( String userId );
	public void showInterstitial( AdCallback callback );
	public void showRewarded( AdCallback callback );
	public void showOfferWall( AdCallback callback );
	public boolean isInterstitialAdAvailable();
	public boolean isOfferWallAvailable();
	public boolean isRewardedAdAvailable();
}
