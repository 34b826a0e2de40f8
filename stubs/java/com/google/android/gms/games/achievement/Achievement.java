// Stand-in for com.google.android.gms.games.achievement.Achievement (Play Games Services v2): an achievement's id and state; its name is its id.
package com.google.android.gms.games.achievement;

public class Achievement
{
    public static final int STATE_UNLOCKED = 0;
    public static final int STATE_REVEALED = 1;

    private final String m_AchievementId;
    private final int m_State;

    public Achievement(String achievementId, int state)
    {
        m_AchievementId = achievementId;
        m_State = state;
    }

    public String getAchievementId()
    {
        return m_AchievementId;
    }

    // The stand-in knows no names or descriptions from the Play Console: the name is the id, the description empty
    public String getName()
    {
        return m_AchievementId;
    }

    public String getDescription()
    {
        return "";
    }

    public int getState()
    {
        return m_State;
    }
}
