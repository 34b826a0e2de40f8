// Stand-in for com.google.android.gms.games.GamesSignInClient (Play Games Services v2): signs the stand-in player in and issues server auth codes.
package com.google.android.gms.games;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GamesSignInClient
{
    private static boolean m_SignedIn = false;
    private static int m_IssuedCodes = 0;

    GamesSignInClient()
    {
    }

    public Task<AuthenticationResult> isAuthenticated()
    {
        return Tasks.forResult(new AuthenticationResult(m_SignedIn));
    }

    public Task<AuthenticationResult> signIn()
    {
        m_SignedIn = true;
        return Tasks.forResult(new AuthenticationResult(true));
    }

    // A one-time code for the game server: "4/<serverClientId>/<playerId>/<n>", n counting the codes issued
    public Task<String> requestServerSideAccess(String serverClientId, boolean forceRefreshToken)
    {
        Player player = PlayersClient.currentPlayer();
        if (player == null)
            return Tasks.forException(new IllegalStateException("Not signed in"));
        if (serverClientId == null || serverClientId.isEmpty())
            return Tasks.forException(new IllegalArgumentException("No server client id"));
        m_IssuedCodes++;
        return Tasks.forResult("4/" + serverClientId + "/" + player.getPlayerId() + "/" + m_IssuedCodes);
    }

    static boolean isSignedIn()
    {
        return m_SignedIn;
    }

    static void reset()
    {
        m_SignedIn = false;
        m_IssuedCodes = 0;
    }
}
