// Stand-in for com.google.android.gms.games.PlayGames (Play Games Services v2): hands out the clients of the in-memory games stand-in.
package com.google.android.gms.games;

import android.app.Activity;

public final class PlayGames
{
    private PlayGames()
    {
    }

    public static GamesSignInClient getGamesSignInClient(Activity activity)
    {
        return new GamesSignInClient();
    }

    public static PlayersClient getPlayersClient(Activity activity)
    {
        return new PlayersClient();
    }

    public static LeaderboardsClient getLeaderboardsClient(Activity activity)
    {
        return new LeaderboardsClient();
    }

    public static AchievementsClient getAchievementsClient(Activity activity)
    {
        return new AchievementsClient();
    }

    public static EventsClient getEventsClient(Activity activity)
    {
        return new EventsClient();
    }

    // Test hook: signs out and forgets every score, friend, achievement, event count, added player and icon
    public static void reset()
    {
        GamesSignInClient.reset();
        PlayersClient.reset();
        LeaderboardsClient.reset();
        AchievementsClient.reset();
        EventsClient.reset();
    }
}
