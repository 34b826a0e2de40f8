// Stand-in for androidx.work.WorkerParameters (AndroidX WorkManager): what WorkManager hands to a worker it creates.
package androidx.work;

public final class WorkerParameters
{
    final Data m_InputData;

    public WorkerParameters(Data inputData)
    {
        m_InputData = inputData;
    }
}
