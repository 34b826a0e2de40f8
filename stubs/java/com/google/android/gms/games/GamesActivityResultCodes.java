// Stand-in for com.google.android.gms.games.GamesActivityResultCodes (Play Games Services v2): result codes of the games UI.
package com.google.android.gms.games;

public final class GamesActivityResultCodes
{
    public static final int RESULT_RECONNECT_REQUIRED = 10001;

    private GamesActivityResultCodes()
    {
    }
}
