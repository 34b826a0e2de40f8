// Stand-in for com.google.android.gms.games.Player (Play Games Services v2): a player's id, display name and icon Uri.
package com.google.android.gms.games;

import android.net.Uri;

public class Player
{
    private final String m_PlayerId;
    private final String m_DisplayName;
    private final Uri m_IconImageUri;

    Player(String playerId, String displayName, Uri iconImageUri)
    {
        m_PlayerId = playerId;
        m_DisplayName = displayName;
        m_IconImageUri = iconImageUri;
    }

    public String getPlayerId()
    {
        return m_PlayerId;
    }

    public String getDisplayName()
    {
        return m_DisplayName;
    }

    public Uri getIconImageUri()
    {
        return m_IconImageUri;
    }
}
