/*
 * Tests the ad interface that the engine reaches through Java.getInterface. It covers availability
 * checks and shows for interstitial, rewarded and offer-wall ads, whose outcome comes back as the
 * onCallback result at index 1. In these cases a shown ad gives 0, an unrewarded, not-ready or
 * unavailable ad gives 1, and any provider other than IronSource gives 2.
 */
package com.lanlerel.williamspinball;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ironsource.mediationsdk.IronSource;
import com.lanlerel.platformlib.common.jni.Java;
import com.lanlerel.platformlib.interfaces.AdInterface;

import org.junit.Before;
import org.junit.Test;

public class AdServiceTest extends GameTestBase
{
    private AdInterface m_Ads;

    @Before
    public void startAds()
    {
        startGame();
        // startGame must run first so the interface is registered when it is looked up here.
        m_Ads = (AdInterface) Java.getInterface("AdInterface");
    }

    @Test
    public void interstitialAndRewardedAdsAreShown()
    {
        assertTrue(m_Ads.isInterstitialAdAvailable("IronSource"));
        assertTrue(m_Ads.isRewardedAdAvailable("IronSource"));

        m_Ads.showInterstitialAd("IronSource", 1);
        m_Ads.showRewardedAd("IronSource", 2);
        // Ad results are delivered on the main looper, so they can only be read after it has been
        // drained.
        idle();

        assertEquals(0, callback(1)[1]);
        assertEquals(0, callback(2)[1]);
    }

    @Test
    public void unrewardedVideoNoOfferWallAndUnknownProviderFail()
    {
        // skipNextReward makes the next rewarded show end without a reward, which is reported as
        // 1.
        IronSource.skipNextReward();
        m_Ads.showRewardedAd("IronSource", 1);
        idle();
        assertEquals(1, callback(1)[1]);

        // An ad is shown once: the next is not ready before it is loaded
        m_Ads.showInterstitialAd("IronSource", 2);
        m_Ads.showInterstitialAd("IronSource", 3);
        idle();
        // Only id 3 is checked: id 2 took the loaded ad, so id 3 finds none ready and reports 1.
        assertEquals(1, callback(3)[1]);

        assertFalse(m_Ads.isOfferWallAvailable("IronSource"));
        m_Ads.showOfferWall("IronSource", 4);
        // There is no idle here, because the offer wall's failure is already recorded when
        // showOfferWall returns.
        assertEquals(1, callback(4)[1]);

        assertFalse(m_Ads.isInterstitialAdAvailable("Other"));
        assertFalse(m_Ads.isRewardedAdAvailable("Other"));
        m_Ads.showInterstitialAd("Other", 5);
        m_Ads.showRewardedAd("Other", 6);
        m_Ads.showOfferWall("Other", 7);
        // Result 2 marks the unknown provider for all three ad kinds, again without idling.
        assertEquals(2, callback(5)[1]);
        assertEquals(2, callback(6)[1]);
        assertEquals(2, callback(7)[1]);
    }
}
