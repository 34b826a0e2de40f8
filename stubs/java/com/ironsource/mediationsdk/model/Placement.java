// Stand-in for com.ironsource.mediationsdk.model.Placement (IronSource SDK): a placement's name and the reward it grants.
package com.ironsource.mediationsdk.model;

public class Placement
{
    private final String m_PlacementName;
    private final String m_RewardName;
    private final int m_RewardAmount;

    public Placement(String placementName, String rewardName, int rewardAmount)
    {
        m_PlacementName = placementName;
        m_RewardName = rewardName;
        m_RewardAmount = rewardAmount;
    }

    public String getRewardName()
    {
        return m_RewardName;
    }

    public int getRewardAmount()
    {
        return m_RewardAmount;
    }

    @Override
    public String toString()
    {
        return "placement name: " + m_PlacementName + ", reward name: " + m_RewardName + ", reward amount: " + m_RewardAmount;
    }
}
