// Stand-in for com.google.android.gms.games.EventsClient (Play Games Services v2): keeps the signed-in player's event counts in memory.
package com.google.android.gms.games;

import java.util.HashMap;
import java.util.Map;

public class EventsClient
{
    private static final Map<String, Long> m_Counts = new HashMap<>();

    EventsClient()
    {
    }

    // Like the real client, does nothing while no player is signed in
    public void increment(String eventId, int incrementAmount)
    {
        if (GamesSignInClient.isSignedIn())
            m_Counts.put(eventId, getCount(eventId) + incrementAmount);
    }

    // Test hook: the count an event has reached
    public static long getCount(String eventId)
    {
        Long count = m_Counts.get(eventId);
        return count != null ? count : 0;
    }

    static void reset()
    {
        m_Counts.clear();
    }
}
