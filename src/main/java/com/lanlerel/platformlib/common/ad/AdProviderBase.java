/*
 * Base for ad providers that joins the ad service on registration. It looks up the activity's
 * "AdInterface" object and, if that is an AdService, adds itself as a provider; otherwise it logs
 * and is never added. By default every show method reports failure at once through its callback,
 * and every availability check returns false. A subclass therefore overrides only the ad kinds it
 * supports and must supply getProviderName itself.
 */
package com.lanlerel.platformlib.common.ad;

import android.util.Log;

import com.lanlerel.platformlib.common.PlatformLibActivity;
import com.lanlerel.platformlib.common.PlatformLibService;
import com.lanlerel.platformlib.common.services.AdService;

public abstract class AdProviderBase extends PlatformLibService implements AdProviderInterface
{
	//|===================================================================================================================================================|
	//| Const values
	//|===================================================================================================================================================|
	private static final String TAG = "AdProviderBase";

	//|===================================================================================================================================================|
	//| Methods
	//|===================================================================================================================================================|
	@Override
	public void registerService( PlatformLibActivity platformLibActivity )
	{
		// The base registration runs first; the lookup below reads the inherited m_Activity.
		super.registerService(platformLibActivity);

		// Locate ads service and register as a provider
		Object service = m_Activity.getInterface("AdInterface");
		// instanceof is also false for null, so a missing interface is logged instead of throwing.
		if( service instanceof AdService )
			((AdService)service).addAdProvider(this);
		else
			Log.wtf(TAG, "Ad providers requires AdService to function!");
	}

	@Override
	public void setUserId( String userId )
	{
		// Default implementation is empty
	}
	
	/**
	 * The failure is reported synchronously, so the service's onProviderCallback runs before this
	 * call returns.
	 */
	@Override
	public void showInterstitial( AdCallback callback )
	{
		// Default implementation reports failure
		callback.failed();
	}
	
	@Override
	public void showRewarded( AdCallback callback )
	{
		// Default implementation reports failure
		callback.failed();
	}

	@Override
	public void showOfferWall( AdCallback callback )
	{
		// Default implementation reports failure
		callback.failed();
	}

	@Override
	public boolean isInterstitialAdAvailable()
	{
		return false;
	}

	@Override
	public boolean isOfferWallAvailable()
	{
		return false;
	}

	@Override
	public boolean isRewardedAdAvailable()
	{
		return false;
	}

}
