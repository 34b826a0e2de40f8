// Stand-in for com.ironsource.mediationsdk.IronSource (IronSource SDK): init, interstitial load/show, rewarded video show; listener callbacks on the main looper.
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.InterstitialListener;
import com.ironsource.mediationsdk.sdk.RewardedVideoListener;

import java.util.Arrays;
import java.util.List;

public class IronSource
{
    public enum AD_UNIT
    {
        REWARDED_VIDEO,
        INTERSTITIAL
    }

    private static final String TAG = "IronSource";
    private static final int ERROR_NOT_INITIALIZED = 508;
    private static final int ERROR_NO_ADS_TO_SHOW = 509;
    private static final Placement DEFAULT_REWARDED_PLACEMENT = new Placement("Virtual Item", 1);

    private static InterstitialListener m_InterstitialListener;
    private static RewardedVideoListener m_RewardedVideoListener;
    private static boolean m_InterstitialInitialized;
    private static boolean m_RewardedVideoInitialized;
    private static boolean m_InterstitialReady;
    private static boolean m_RewardedVideoAvailable;
    private static boolean m_SkipNextReward;

    public static void init(Activity activity, String appKey, AD_UNIT... adUnits)
    {
        List<AD_UNIT> units = Arrays.asList(adUnits);
        Log.d(TAG, "init(" + appKey + ", " + units + ")");
        m_InterstitialInitialized = units.contains(AD_UNIT.INTERSTITIAL);
        if (units.contains(AD_UNIT.REWARDED_VIDEO) && !m_RewardedVideoInitialized)
        {
            m_RewardedVideoInitialized = true;
            loadRewardedVideo();
        }
    }

    public static void setInterstitialListener(InterstitialListener listener)
    {
        m_InterstitialListener = listener;
    }

    public static void setRewardedVideoListener(RewardedVideoListener listener)
    {
        m_RewardedVideoListener = listener;
    }

    /**
     * Only logged here; IronSource keeps the id, for example for its server-to-server reward
     * callbacks.
     */
    public static void setUserId(String userId)
    {
        Log.d(TAG, "setUserId(" + userId + ")");
    }

    public static void loadInterstitial()
    {
        if (!m_InterstitialInitialized)
        {
            final IronSourceError error = new IronSourceError(ERROR_NOT_INITIALIZED, "Interstitial was not initialized");
            post(() ->
            {
                if (m_InterstitialListener != null)
                    m_InterstitialListener.onInterstitialAdLoadFailed(error);
            });
            return;
        }
        // Every load after init succeeds here; IronSource can fail a load through
        // onInterstitialAdLoadFailed when no ad network has an ad to fill it.
        post(() ->
        {
            m_InterstitialReady = true;
            if (m_InterstitialListener != null)
                m_InterstitialListener.onInterstitialAdReady();
        });
    }

    public static boolean isInterstitialReady()
    {
        return m_InterstitialReady;
    }

    public static void showInterstitial()
    {
        if (!m_InterstitialReady)
        {
            final IronSourceError error = new IronSourceError(ERROR_NO_ADS_TO_SHOW, "Show Fail - No ads to show");
            post(() ->
            {
                if (m_InterstitialListener != null)
                    m_InterstitialListener.onInterstitialAdShowFailed(error);
            });
            return;
        }
        // A loaded interstitial is shown once; the next one needs a new load
        m_InterstitialReady = false;
        // Only opened and closed are reported; IronSource also calls onInterstitialAdShowSucceeded
        // once a show starts.
        post(() ->
        {
            if (m_InterstitialListener != null)
                m_InterstitialListener.onInterstitialAdOpened();
        });
        post(() ->
        {
            if (m_InterstitialListener != null)
                m_InterstitialListener.onInterstitialAdClosed();
        });
    }

    public static boolean isRewardedVideoAvailable()
    {
        return m_RewardedVideoAvailable;
    }

    public static void showRewardedVideo()
    {
        if (!m_RewardedVideoAvailable)
        {
            final IronSourceError error = new IronSourceError(ERROR_NO_ADS_TO_SHOW, "Show Fail - No ads to show");
            post(() ->
            {
                if (m_RewardedVideoListener != null)
                    m_RewardedVideoListener.onRewardedVideoAdShowFailed(error);
            });
            return;
        }
        final boolean rewarded = !m_SkipNextReward;
        m_SkipNextReward = false;
        m_RewardedVideoAvailable = false;
        post(() ->
        {
            if (m_RewardedVideoListener != null)
            {
                m_RewardedVideoListener.onRewardedVideoAvailabilityChanged(false);
                m_RewardedVideoListener.onRewardedVideoAdOpened();
            }
        });
        // Here the reward always comes before onRewardedVideoAdClosed; IronSource does not promise
        // this order, and its reward callback can arrive after the close.
        if (rewarded)
        {
            post(() ->
            {
                if (m_RewardedVideoListener != null)
                    m_RewardedVideoListener.onRewardedVideoAdRewarded(DEFAULT_REWARDED_PLACEMENT);
            });
        }
        post(() ->
        {
            if (m_RewardedVideoListener != null)
                m_RewardedVideoListener.onRewardedVideoAdClosed();
        });
        // The SDK loads the next rewarded video by itself
        loadRewardedVideo();
    }

    // Test hook: the next rewarded video shown is closed before its reward is granted.
    public static void skipNextReward()
    {
        m_SkipNextReward = true;
    }

    // Test hook: back to the state before init (no listeners, no ads).
    public static void reset()
    {
        m_InterstitialListener = null;
        m_RewardedVideoListener = null;
        m_InterstitialInitialized = false;
        m_RewardedVideoInitialized = false;
        m_InterstitialReady = false;
        m_RewardedVideoAvailable = false;
        m_SkipNextReward = false;
    }

    private static void loadRewardedVideo()
    {
        post(() ->
        {
            if (!m_RewardedVideoInitialized || m_RewardedVideoAvailable)
                return;
            m_RewardedVideoAvailable = true;
            if (m_RewardedVideoListener != null)
                m_RewardedVideoListener.onRewardedVideoAvailabilityChanged(true);
        });
    }

    private static void post(Runnable runnable)
    {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
