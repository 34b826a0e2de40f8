// Stand-in for androidx.work.ExistingWorkPolicy (AndroidX WorkManager): what to do when unique work of the same name is pending.
package androidx.work;

public enum ExistingWorkPolicy
{
    REPLACE
}
