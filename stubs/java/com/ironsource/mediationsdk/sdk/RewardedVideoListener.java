// Stand-in for com.ironsource.mediationsdk.sdk.RewardedVideoListener (IronSource SDK): the rewarded video callbacks the stand-in fires.
package com.ironsource.mediationsdk.sdk;

import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;

public interface RewardedVideoListener
{
    void onRewardedVideoAvailabilityChanged(boolean available);
    void onRewardedVideoAdOpened();
    void onRewardedVideoAdRewarded(Placement placement);
    void onRewardedVideoAdClosed();
    void onRewardedVideoAdShowFailed(IronSourceError error);
}
