// Stand-in for com.google.android.gms.games.leaderboard.Leaderboard (Play Games Services v2): a leaderboard's metadata, its variants.
package com.google.android.gms.games.leaderboard;

import java.util.ArrayList;

public class Leaderboard
{
    private final ArrayList<LeaderboardVariant> m_Variants;

    public Leaderboard(ArrayList<LeaderboardVariant> variants)
    {
        m_Variants = variants;
    }

    public ArrayList<LeaderboardVariant> getVariants()
    {
        return m_Variants;
    }
}
