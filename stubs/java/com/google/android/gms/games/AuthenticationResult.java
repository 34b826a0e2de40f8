// Stand-in for com.google.android.gms.games.AuthenticationResult (Play Games Services v2): whether the player is signed in.
package com.google.android.gms.games;

public class AuthenticationResult
{
    private final boolean m_Authenticated;

    AuthenticationResult(boolean authenticated)
    {
        m_Authenticated = authenticated;
    }

    public boolean isAuthenticated()
    {
        return m_Authenticated;
    }
}
