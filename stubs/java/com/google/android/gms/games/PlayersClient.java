// Stand-in for com.google.android.gms.games.PlayersClient (Play Games Services v2): the signed-in stand-in player and the players known to the leaderboards.
package com.google.android.gms.games;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Map;

public class PlayersClient
{
    // Test hooks: the id and display name of the player that signIn() signs in
    public static final String STAND_IN_PLAYER_ID = "g00000000000000000001";
    public static final String STAND_IN_PLAYER_NAME = "Stand-in Player";

    private static final Map<String, Player> m_Players = new HashMap<>();

    static
    {
        reset();
    }

    PlayersClient()
    {
    }

    public Task<Player> getCurrentPlayer()
    {
        Player player = currentPlayer();
        if (player == null)
            return Tasks.forException(new IllegalStateException("Not signed in"));
        return Tasks.forResult(player);
    }

    public Task<AnnotatedData<Player>> loadPlayer(String playerId)
    {
        if (!GamesSignInClient.isSignedIn())
            return Tasks.forException(new IllegalStateException("Not signed in"));
        Player player = m_Players.get(playerId);
        if (player == null)
            return Tasks.forException(new IllegalArgumentException("Unknown player: " + playerId));
        return Tasks.forResult(new AnnotatedData<>(player));
    }

    // Test hook: gives a known player (STAND_IN_PLAYER_ID or one added by LeaderboardsClient.submitScoreForPlayer) an icon Uri
    public static void setIconImageUri(String playerId, Uri uri)
    {
        Player player = m_Players.get(playerId);
        if (player == null)
            throw new IllegalArgumentException("Unknown player: " + playerId);
        m_Players.put(playerId, new Player(playerId, player.getDisplayName(), uri));
    }

    static Player currentPlayer()
    {
        return GamesSignInClient.isSignedIn() ? m_Players.get(STAND_IN_PLAYER_ID) : null;
    }

    static Player getPlayer(String playerId)
    {
        return m_Players.get(playerId);
    }

    // Adds a player, or renames a known one (keeping the icon)
    static Player addPlayer(String playerId, String displayName)
    {
        Player known = m_Players.get(playerId);
        Player player = new Player(playerId, displayName, known != null ? known.getIconImageUri() : null);
        m_Players.put(playerId, player);
        return player;
    }

    static void reset()
    {
        m_Players.clear();
        m_Players.put(STAND_IN_PLAYER_ID, new Player(STAND_IN_PLAYER_ID, STAND_IN_PLAYER_NAME, null));
    }
}
