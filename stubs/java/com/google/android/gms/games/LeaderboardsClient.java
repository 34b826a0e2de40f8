// Stand-in for com.google.android.gms.games.LeaderboardsClient (Play Games Services v2): keeps each player's best all-time score per leaderboard
// in memory and ranks them (public: all players; friends: the player and the players marked as friends).
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.games.leaderboard.Leaderboard;
import com.google.android.gms.games.leaderboard.LeaderboardScore;
import com.google.android.gms.games.leaderboard.LeaderboardScoreBuffer;
import com.google.android.gms.games.leaderboard.LeaderboardVariant;
import com.google.android.gms.games.leaderboard.ScoreSubmissionData;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class LeaderboardsClient
{
    public static class LeaderboardScores
    {
        private final LeaderboardScoreBuffer m_Scores;

        LeaderboardScores(LeaderboardScoreBuffer scores)
        {
            m_Scores = scores;
        }

        public LeaderboardScoreBuffer getScores()
        {
            return m_Scores;
        }
    }

    private static class Entry
    {
        String m_PlayerId;
        long m_Score;
        long m_Order; // when the best score was set; breaks ties, earlier first
    }

    // Leaderboard id -> player id -> best score
    private static final Map<String, Map<String, Entry>> m_Boards = new HashMap<>();
    private static final Set<String> m_Friends = new HashSet<>();
    private static long m_Submissions = 0;

    LeaderboardsClient()
    {
    }

    public Task<Intent> getLeaderboardIntent(String leaderboardId)
    {
        if (!GamesSignInClient.isSignedIn())
            return Tasks.forException(new IllegalStateException("Not signed in"));
        Intent intent = new Intent("com.google.android.gms.games.VIEW_LEADERBOARD_SCORES").setPackage("com.google.android.gms");
        intent.putExtra("com.google.android.gms.games.LEADERBOARD_ID", leaderboardId);
        return Tasks.forResult(intent);
    }

    public Task<Intent> getAllLeaderboardsIntent()
    {
        if (!GamesSignInClient.isSignedIn())
            return Tasks.forException(new IllegalStateException("Not signed in"));
        return Tasks.forResult(new Intent("com.google.android.gms.games.VIEW_LEADERBOARDS").setPackage("com.google.android.gms"));
    }

    public Task<ScoreSubmissionData> submitScoreImmediate(String leaderboardId, long score)
    {
        Player player = PlayersClient.currentPlayer();
        if (player == null)
            return Tasks.forException(new IllegalStateException("Not signed in"));
        keepBest(leaderboardId, player.getPlayerId(), score);
        return Tasks.forResult(new ScoreSubmissionData());
    }

    /**
     * timeSpan is ignored: every kept score counts as all-time, unlike Play Games, which ranks
     * daily, weekly and all-time scores apart.
     */
    public Task<AnnotatedData<LeaderboardScore>> loadCurrentPlayerLeaderboardScore(String leaderboardId, int timeSpan, int collection)
    {
        Player player = PlayersClient.currentPlayer();
        if (player == null)
            return Tasks.forException(new IllegalStateException("Not signed in"));
        LeaderboardScore own = null;
        for (LeaderboardScore score : ranked(leaderboardId, collection))
        {
            if (score.getScoreHolder().getPlayerId().equals(player.getPlayerId()))
                own = score;
        }
        return Tasks.forResult(new AnnotatedData<>(own));
    }

    /**
     * timeSpan and forceReload are ignored, so daily and weekly requests get the all-time ranking
     * and nothing is cached to reload; Play Games keeps separate time spans and a local cache that
     * forceReload clears.
     */
    public Task<AnnotatedData<LeaderboardScores>> loadTopScores(String leaderboardId, int timeSpan, int collection, int maxResults, boolean forceReload)
    {
        if (!GamesSignInClient.isSignedIn())
            return Tasks.forException(new IllegalStateException("Not signed in"));
        List<LeaderboardScore> scores = ranked(leaderboardId, collection);
        if (scores.size() > maxResults)
            scores = new ArrayList<>(scores.subList(0, maxResults));
        return Tasks.forResult(new AnnotatedData<>(new LeaderboardScores(new LeaderboardScoreBuffer(scores))));
    }

    public Task<AnnotatedData<Leaderboard>> loadLeaderboardMetadata(String leaderboardId, boolean forceReload)
    {
        if (!GamesSignInClient.isSignedIn())
            return Tasks.forException(new IllegalStateException("Not signed in"));
        // Only the two all-time variants are built; Play Games also reports daily and weekly
        // variants for each collection.
        ArrayList<LeaderboardVariant> variants = new ArrayList<>();
        variants.add(new LeaderboardVariant(LeaderboardVariant.TIME_SPAN_ALL_TIME, LeaderboardVariant.COLLECTION_PUBLIC,
                ranked(leaderboardId, LeaderboardVariant.COLLECTION_PUBLIC).size()));
        variants.add(new LeaderboardVariant(LeaderboardVariant.TIME_SPAN_ALL_TIME, LeaderboardVariant.COLLECTION_FRIENDS,
                ranked(leaderboardId, LeaderboardVariant.COLLECTION_FRIENDS).size()));
        return Tasks.forResult(new AnnotatedData<>(new Leaderboard(variants)));
    }

    // Test hook: another player submits a score (kept if it is that player's best); friend marks the player as the signed-in player's friend
    public static void submitScoreForPlayer(String leaderboardId, String playerId, String displayName, long score, boolean friend)
    {
        PlayersClient.addPlayer(playerId, displayName);
        if (friend)
            m_Friends.add(playerId);
        else
            m_Friends.remove(playerId);
        keepBest(leaderboardId, playerId, score);
    }

    private static void keepBest(String leaderboardId, String playerId, long score)
    {
        Map<String, Entry> board = m_Boards.get(leaderboardId);
        if (board == null)
        {
            board = new HashMap<>();
            m_Boards.put(leaderboardId, board);
        }
        Entry entry = board.get(playerId);
        if (entry == null)
        {
            entry = new Entry();
            entry.m_PlayerId = playerId;
            board.put(playerId, entry);
        }
        else if (score <= entry.m_Score)
            return;
        entry.m_Score = score;
        entry.m_Order = ++m_Submissions;
    }

    // The collection's scores, highest first, ranked from 1 within the collection
    private static List<LeaderboardScore> ranked(String leaderboardId, int collection)
    {
        List<Entry> entries = new ArrayList<>();
        Map<String, Entry> board = m_Boards.get(leaderboardId);
        if (board != null)
        {
            for (Entry entry : board.values())
            {
                if (collection == LeaderboardVariant.COLLECTION_PUBLIC || m_Friends.contains(entry.m_PlayerId)
                        || entry.m_PlayerId.equals(PlayersClient.STAND_IN_PLAYER_ID))
                    entries.add(entry);
            }
        }
        // Ranks are always distinct here: equal scores are ordered by which was set first, so a
        // tie with an earlier score is ranked one lower.
        entries.sort((a, b) -> a.m_Score != b.m_Score ? Long.compare(b.m_Score, a.m_Score) : Long.compare(a.m_Order, b.m_Order));
        List<LeaderboardScore> scores = new ArrayList<>();
        for (Entry entry : entries)
            scores.add(new LeaderboardScore(PlayersClient.getPlayer(entry.m_PlayerId), scores.size() + 1, entry.m_Score));
        return scores;
    }

    static void reset()
    {
        m_Boards.clear();
        m_Friends.clear();
        m_Submissions = 0;
    }
}
