// Stand-in for com.google.android.gms.games.AchievementsClient (Play Games Services v2): keeps the signed-in player's unlocked and incremented achievements in memory.
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.achievement.AchievementBuffer;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class AchievementsClient
{
    // Achievement id -> state, in the order they were first touched
    private static final Map<String, Integer> m_Achievements = new LinkedHashMap<>();

    AchievementsClient()
    {
    }

    public Task<Intent> getAchievementsIntent()
    {
        if (!GamesSignInClient.isSignedIn())
            return Tasks.forException(new IllegalStateException("Not signed in"));
        return Tasks.forResult(new Intent("com.google.android.gms.games.VIEW_ACHIEVEMENTS").setPackage("com.google.android.gms"));
    }

    public Task<AnnotatedData<AchievementBuffer>> load(boolean forceReload)
    {
        if (!GamesSignInClient.isSignedIn())
            return Tasks.forException(new IllegalStateException("Not signed in"));
        List<Achievement> achievements = new ArrayList<>();
        for (Map.Entry<String, Integer> entry : m_Achievements.entrySet())
            achievements.add(new Achievement(entry.getKey(), entry.getValue()));
        return Tasks.forResult(new AnnotatedData<>(new AchievementBuffer(achievements)));
    }

    public Task<Void> unlockImmediate(String id)
    {
        if (!GamesSignInClient.isSignedIn())
            return Tasks.forException(new IllegalStateException("Not signed in"));
        m_Achievements.put(id, Achievement.STATE_UNLOCKED);
        return Tasks.forResult(null);
    }

    // The total number of steps is not known here, so the answer is true only for an achievement already unlocked
    public Task<Boolean> incrementImmediate(String id, int numSteps)
    {
        if (!GamesSignInClient.isSignedIn())
            return Tasks.forException(new IllegalStateException("Not signed in"));
        // numSteps is ignored, so an increment never unlocks here; the real client adds the steps
        // and unlocks at the total.
        m_Achievements.putIfAbsent(id, Achievement.STATE_REVEALED);
        return Tasks.forResult(m_Achievements.get(id) == Achievement.STATE_UNLOCKED);
    }

    static void reset()
    {
        m_Achievements.clear();
    }
}
