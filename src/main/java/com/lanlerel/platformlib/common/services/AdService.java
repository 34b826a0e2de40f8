/*
 * Routes ad requests from native code to registered providers, picking the first one whose name
 * exactly equals the requested name. Show calls give that provider an AdCallback holding this
 * service and the callback id, and the provider reports back through onProviderCallback, which
 * forwards the outcome to Native.onCallback. With no matching provider, show calls answer with
 * result 2 at once and availability checks return false.
 */
package com.lanlerel.platformlib.common.services;

import com.lanlerel.platformlib.common.PlatformLibService;
import com.lanlerel.platformlib.common.ad.AdCallback;
import com.lanlerel.platformlib.common.ad.AdProviderInterface;
import com.lanlerel.platformlib.common.jni.Native;
import com.lanlerel.platformlib.common.utils.FileUtils;
import com.lanlerel.platformlib.interfaces.AdInterface;

import java.util.ArrayList;
import java.util.List;

public class AdService extends PlatformLibService implements AdInterface {

    private static final String TAG = "AdService";

    /**
     * Every lookup scans this list in order, so if two providers share a name, only the earlier
     * one is ever used.
     */
    private List<AdProviderInterface> m_Providers = new ArrayList<AdProviderInterface>();

    @Override
    public String getInterfaceName() {
        // The key comes from the fully qualified AdInterface class name via
        // FileUtils.getFileExtension.
        return FileUtils.getFileExtension(AdInterface.class.getName());
    }

    @Override
    public void setUserId(String iUserId) {
        // Only providers registered before this call receive the user id.
        for (AdProviderInterface provider : m_Providers) {
            provider.setUserId(iUserId);
        }
    }

    @Override
    public String getAdId() {
        return "";
    }

    @Override
    public boolean isLimitAdTrackingEnabled() {
        return true;
    }

    @Override
    public void setBannerEnabled(boolean iEnable) {
        
    }

    @Override
    public boolean isInterstitialAdAvailable(String iProviderName) {
        for (AdProviderInterface provider : m_Providers) {
            // The comparison is case-sensitive, and the first match decides even if a later
            // provider has an ad ready.
            if (provider.getProviderName().equals(iProviderName)) {
                return provider.isInterstitialAdAvailable();
            }
        }

        return false;
    }

    @Override
    public boolean isRewardedAdAvailable(String iProviderName) {
        for (AdProviderInterface provider : m_Providers) {
            if (provider.getProviderName().equals(iProviderName)) {
                return provider.isRewardedAdAvailable();
            }
        }

        return false;
    }

    @Override
    public boolean isOfferWallAvailable(String iProviderName) {
        for (AdProviderInterface provider : m_Providers) {
            if (provider.getProviderName().equals(iProviderName)) {
                return provider.isOfferWallAvailable();
            }
        }

        return false;
    }

    @Override
    public void showInterstitialAd(String iProviderName, int iCallbackId) {
        for (AdProviderInterface provider : m_Providers) {
            if (provider.getProviderName().equals(iProviderName)) {
                // The outcome arrives later through onProviderCallback, which reads the id back
                // from this AdCallback.
                provider.showInterstitial(new AdCallback(this, iCallbackId));
                return;
            }
        }

        // No provider had this name, so native gets result 2 with a null value.
        Native.onCallback(iCallbackId, 2, null);
    }

    @Override
    public void showRewardedAd(String iProviderName, int iCallbackId) {
        for (AdProviderInterface provider : m_Providers) {
            if (provider.getProviderName().equals(iProviderName)) {
                provider.showRewarded(new AdCallback(this, iCallbackId));
                return;
            }
        }

        Native.onCallback(iCallbackId, 2, null);
    }

    @Override
    public void showOfferWall(String iProviderName, int iCallbackId) {
        for (AdProviderInterface provider : m_Providers) {
            if (provider.getProviderName().equals(iProviderName)) {
                provider.showOfferWall(new AdCallback(this, iCallbackId));
                return;
            }
        }

        Native.onCallback(iCallbackId, 2, null);
    }

    // Called from the ad provider.
    public void onProviderCallback(final AdCallback iCallback) {
        // On success the value is null, and on failure it is the provider's error message; the
        // result code comes from GetResult either way.
        if (iCallback.isSuccess()) {
            Native.onCallback(iCallback.getCallbackId(), iCallback.GetResult(), null);
        } else {
            Native.onCallback(iCallback.getCallbackId(), iCallback.GetResult(), iCallback.getErrorMessage());
        }
    }

    public void addAdProvider(AdProviderInterface iProviderInterface) {
        // Appending keeps registration order, which decides which provider wins a name lookup.
        m_Providers.add(iProviderInterface);
    }
}
