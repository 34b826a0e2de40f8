// Stand-in for com.google.android.play.agesignals.AgeSignalsManagerFactory (Play Age Signals): makes the manager.
package com.google.android.play.agesignals;

import android.content.Context;

public final class AgeSignalsManagerFactory
{
    public static AgeSignalsManager create(Context context)
    {
        return new AgeSignalsManager();
    }
}
