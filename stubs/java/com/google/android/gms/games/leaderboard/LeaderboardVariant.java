// Stand-in for com.google.android.gms.games.leaderboard.LeaderboardVariant (Play Games Services v2): time span, collection and number of scores of a leaderboard.
package com.google.android.gms.games.leaderboard;

public class LeaderboardVariant
{
    public static final int TIME_SPAN_ALL_TIME = 2;
    public static final int COLLECTION_PUBLIC = 0;
    public static final int COLLECTION_FRIENDS = 3;

    private final int m_TimeSpan;
    private final int m_Collection;
    private final long m_NumScores;

    public LeaderboardVariant(int timeSpan, int collection, long numScores)
    {
        m_TimeSpan = timeSpan;
        m_Collection = collection;
        m_NumScores = numScores;
    }

    public int getTimeSpan()
    {
        return m_TimeSpan;
    }

    public int getCollection()
    {
        return m_Collection;
    }

    public long getNumScores()
    {
        return m_NumScores;
    }
}
