// Stand-in for com.google.android.gms.games.leaderboard.LeaderboardScore (Play Games Services v2): one ranked score and its holder.
package com.google.android.gms.games.leaderboard;

import com.google.android.gms.games.Player;

public class LeaderboardScore
{
    private final Player m_ScoreHolder;
    private final long m_Rank;
    private final long m_RawScore;

    public LeaderboardScore(Player scoreHolder, long rank, long rawScore)
    {
        m_ScoreHolder = scoreHolder;
        m_Rank = rank;
        m_RawScore = rawScore;
    }

    public Player getScoreHolder()
    {
        return m_ScoreHolder;
    }

    public String getScoreHolderDisplayName()
    {
        // A null holder throws here; Play Games returns an anonymous name instead.
        return m_ScoreHolder.getDisplayName();
    }

    public long getRank()
    {
        return m_Rank;
    }

    public long getRawScore()
    {
        return m_RawScore;
    }
}
