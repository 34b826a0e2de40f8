// Stand-in for com.ironsource.mediationsdk.model.Placement (IronSource SDK): the reward a placement grants.
package com.ironsource.mediationsdk.model;

public class Placement
{
    private final String m_RewardName;
    private final int m_RewardAmount;

    public Placement(String rewardName, int rewardAmount)
    {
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
}
