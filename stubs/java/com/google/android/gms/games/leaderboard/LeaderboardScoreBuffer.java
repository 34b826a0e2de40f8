// Stand-in for com.google.android.gms.games.leaderboard.LeaderboardScoreBuffer (Play Games Services v2): the scores a load returned; empty once closed.
package com.google.android.gms.games.leaderboard;

import java.io.Closeable;
import java.util.ArrayList;
import java.util.List;

public class LeaderboardScoreBuffer implements Closeable
{
    private final List<LeaderboardScore> m_Scores;

    public LeaderboardScoreBuffer(List<LeaderboardScore> scores)
    {
        m_Scores = new ArrayList<>(scores);
    }

    public int getCount()
    {
        return m_Scores.size();
    }

    public LeaderboardScore get(int position)
    {
        return m_Scores.get(position);
    }

    public void close()
    {
        m_Scores.clear();
    }
}
