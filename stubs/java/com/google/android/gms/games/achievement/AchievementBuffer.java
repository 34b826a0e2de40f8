// Stand-in for com.google.android.gms.games.achievement.AchievementBuffer (Play Games Services v2): the achievements a load returned; empty once closed.
package com.google.android.gms.games.achievement;

import java.io.Closeable;
import java.util.ArrayList;
import java.util.List;

public class AchievementBuffer implements Closeable
{
    private final List<Achievement> m_Achievements;

    public AchievementBuffer(List<Achievement> achievements)
    {
        m_Achievements = new ArrayList<>(achievements);
    }

    public int getCount()
    {
        return m_Achievements.size();
    }

    public Achievement get(int position)
    {
        return m_Achievements.get(position);
    }

    public void close()
    {
        m_Achievements.clear();
    }
}
