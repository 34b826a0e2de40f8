/*
 * Wraps the IronSource mediation SDK as an ad provider for interstitial and rewarded video ads.
 * onCreate registers two listeners, initializes the SDK with the app key for both ad units and
 * starts loading the first interstitial. showInterstitial and showRewarded check readiness and
 * fail the caller's callback at once if nothing is ready; otherwise they store the callback and
 * ask the SDK to show. The listeners later take the stored callback, clear it and report success
 * or failure. Interstitials are reloaded here after each close or failed show, while no load call
 * is made for rewarded video.
 */
package com.lanlerel.adprovider_ironsource;

import android.os.Bundle;
import android.util.Log;

import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.InterstitialListener;
import com.ironsource.mediationsdk.sdk.RewardedVideoListener;
import com.lanlerel.platformlib.common.ad.AdCallback;
import com.lanlerel.platformlib.common.ad.AdProviderBase;

public class AdProviderIronSource extends AdProviderBase
{
	//|===================================================================================================================================================|
	//| Const values
	//|===================================================================================================================================================|
	private static final String TAG = "AdProviderIronSource";
	private static final String PROVIDER_NAME = "IronSource";

	//|===================================================================================================================================================|
	//| Vars
	//|===================================================================================================================================================|
	private String m_AppKey;
	private AdCallback m_InterstitialCallback;
	private AdCallback m_RewardedCallback;
	/**
	 * Reset to false before each rewarded show and set to true by the reward event; read when the
	 * video closes to choose between success and failed.
	 */
	private boolean m_RewardEarned;

	//|===================================================================================================================================================|
	//| Methods
	//|===================================================================================================================================================|
	public AdProviderIronSource( String appKey )
	{
		m_AppKey = appKey;
	}

	@Override
	public String getInterfaceName()
	{
		// Returns the log tag string, so the interface name and the log tag are the same value.
		return TAG;
	}

	@Override
	public String getProviderName()
	{
		return PROVIDER_NAME;
	}

	@Override
	public void onCreate( Bundle savedInstanceState )
	{
		super.onCreate(savedInstanceState);

		// Both listeners are set before init and the first load, so events from that load already
		// have a receiver.
		IronSource.setInterstitialListener(m_InterstitialListener);
		IronSource.setRewardedVideoListener(m_RewardedVideoListener);
		IronSource.init(m_Activity, m_AppKey, IronSource.AD_UNIT.INTERSTITIAL, IronSource.AD_UNIT.REWARDED_VIDEO);
		// Only this first interstitial is loaded here; each later load is started by the close and
		// show-failed handlers.
		IronSource.loadInterstitial();
	}

	@Override
	public void setUserId( String userId )
	{
		IronSource.setUserId(userId);
	}

	@Override
	public boolean isInterstitialAdAvailable()
	{
		return IronSource.isInterstitialReady();
	}

	@Override
	public boolean isRewardedAdAvailable()
	{
		return IronSource.isRewardedVideoAvailable();
	}

	@Override
	public void showInterstitial( AdCallback callback )
	{
		if( !IronSource.isInterstitialReady() )
		{
			// The stored callback is left untouched on this path, so a showing that is already
			// pending keeps its own callback.
			callback.failed();
			return;
		}

		// Only one interstitial callback is held; a second show call before the close event
		// replaces the first callback, which is then never called.
		m_InterstitialCallback = callback;
		IronSource.showInterstitial();
	}

	@Override
	public void showRewarded( AdCallback callback )
	{
		if( !IronSource.isRewardedVideoAvailable() )
		{
			callback.failed();
			return;
		}

		m_RewardedCallback = callback;
		// Cleared per showing so that a reward flagged during an earlier video does not count for
		// this one.
		m_RewardEarned = false;
		IronSource.showRewardedVideo();
	}

	//|===================================================================================================================================================|
	//| Listeners
	//|===================================================================================================================================================|
	private final InterstitialListener m_InterstitialListener = new InterstitialListener()
	{
		@Override
		public void onInterstitialAdReady()
		{
			Log.d(TAG, "Interstitial ready");
		}

		@Override
		public void onInterstitialAdLoadFailed( IronSourceError error )
		{
			Log.d(TAG, "Interstitial load failed: " + error.getErrorCode() + " " + error.getErrorMessage());
		}

		@Override
		public void onInterstitialAdOpened()
		{
			Log.d(TAG, "Interstitial opened");
		}

		@Override
		public void onInterstitialAdClosed()
		{
			Log.d(TAG, "Interstitial closed");

			AdCallback callback = m_InterstitialCallback;
			// The callback is taken and cleared before it is called, so a repeated close or a
			// later show-failed event for the same showing finds null and calls nothing.
			m_InterstitialCallback = null;
			if( callback != null )
				callback.success();

			// Load the next one
			IronSource.loadInterstitial();
		}

		@Override
		public void onInterstitialAdShowFailed( IronSourceError error )
		{
			Log.d(TAG, "Interstitial show failed: " + error.getErrorCode() + " " + error.getErrorMessage());

			AdCallback callback = m_InterstitialCallback;
			m_InterstitialCallback = null;
			if( callback != null )
				callback.failed(error.getErrorMessage());

			// Reloads after a failed show as well, so a later showInterstitial can find a ready
			// ad.
			IronSource.loadInterstitial();
		}
	};

	private final RewardedVideoListener m_RewardedVideoListener = new RewardedVideoListener()
	{
		@Override
		public void onRewardedVideoAvailabilityChanged( boolean available )
		{
			Log.d(TAG, "Rewarded video available: " + available);
		}

		@Override
		public void onRewardedVideoAdOpened()
		{
			Log.d(TAG, "Rewarded video opened");
		}

		@Override
		public void onRewardedVideoAdRewarded( Placement placement )
		{
			Log.d(TAG, "Rewarded video reward: " + placement.getRewardName() + " x" + placement.getRewardAmount());
			// Only a flag is set here; the caller hears the outcome when the video closes.
			m_RewardEarned = true;
		}

		@Override
		public void onRewardedVideoAdClosed()
		{
			Log.d(TAG, "Rewarded video closed, reward earned: " + m_RewardEarned);

			AdCallback callback = m_RewardedCallback;
			m_RewardedCallback = null;
			// Null when this provider started no rewarded show, or when a show failure has already
			// resolved it.
			if( callback == null )
				return;

			// A close with no reward event gives failed() with no message, while a show failure
			// passes the SDK's error message.
			if( m_RewardEarned )
				callback.success();
			else
				callback.failed();
		}

		@Override
		public void onRewardedVideoAdShowFailed( IronSourceError error )
		{
			Log.d(TAG, "Rewarded video show failed: " + error.getErrorCode() + " " + error.getErrorMessage());

			AdCallback callback = m_RewardedCallback;
			m_RewardedCallback = null;
			if( callback != null )
				callback.failed(error.getErrorMessage());
		}
	};
}
