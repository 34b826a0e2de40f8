// Stand-in for com.google.android.play.agesignals.AgeSignalsManager (Play Age Signals): answers the status it holds; with none, the check fails.
package com.google.android.play.agesignals;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class AgeSignalsManager
{
    private static Integer m_UserStatus = null;
    private static Exception m_Failure = null;

    AgeSignalsManager()
    {
    }

    public Task<AgeSignalsResult> checkAgeSignals(AgeSignalsRequest request)
    {
        if (m_Failure != null)
            return Tasks.forException(m_Failure);
        if (m_UserStatus == null)
            return Tasks.forException(new IllegalStateException("No age signal is available for this user"));
        return Tasks.forResult(new AgeSignalsResult(m_UserStatus));
    }

    // Test hook: later checks answer this status (VERIFIED 0, SUPERVISED 1, ... UNKNOWN 4)
    public static void setUserStatus(Integer userStatus)
    {
        m_UserStatus = userStatus;
        m_Failure = null;
    }

    // Test hook: later checks fail with this exception
    public static void setFailure(Exception failure)
    {
        m_Failure = failure;
        m_UserStatus = null;
    }

    // Test hook: back to holding nothing
    public static void reset()
    {
        m_UserStatus = null;
        m_Failure = null;
    }
}
