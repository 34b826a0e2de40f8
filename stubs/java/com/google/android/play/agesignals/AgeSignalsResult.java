// Stand-in for com.google.android.play.agesignals.AgeSignalsResult (Play Age Signals): the user's status.
package com.google.android.play.agesignals;

public final class AgeSignalsResult
{
    private final Integer m_UserStatus;

    AgeSignalsResult(Integer userStatus)
    {
        m_UserStatus = userStatus;
    }

    public Integer userStatus()
    {
        return m_UserStatus;
    }
}
