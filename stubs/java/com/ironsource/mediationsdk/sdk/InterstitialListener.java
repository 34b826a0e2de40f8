// Stand-in for com.ironsource.mediationsdk.sdk.InterstitialListener (IronSource SDK): the interstitial callbacks the stand-in fires.
package com.ironsource.mediationsdk.sdk;

import com.ironsource.mediationsdk.logger.IronSourceError;

public interface InterstitialListener
{
    void onInterstitialAdReady();
    void onInterstitialAdLoadFailed(IronSourceError error);
    void onInterstitialAdOpened();
    void onInterstitialAdClosed();
    void onInterstitialAdShowFailed(IronSourceError error);
}
