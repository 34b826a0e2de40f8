// Stand-in for com.google.android.gms.games.leaderboard.ScoreSubmissionData (Play Games Services v2): the answer to a kept score submission.
package com.google.android.gms.games.leaderboard;

public class ScoreSubmissionData
{
    public ScoreSubmissionData()
    {
    }
}
