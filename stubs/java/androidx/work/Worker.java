// Stand-in for androidx.work.Worker (AndroidX WorkManager): a unit of work whose doWork WorkManager runs.
package androidx.work;

import android.content.Context;

public abstract class Worker
{
    private final Context m_AppContext;
    private final WorkerParameters m_Params;

    public Worker(Context appContext, WorkerParameters workerParams)
    {
        m_AppContext = appContext;
        m_Params = workerParams;
    }

    public final Context getApplicationContext()
    {
        return m_AppContext;
    }

    public final Data getInputData()
    {
        return m_Params.m_InputData;
    }

    public abstract Result doWork();

    // Stands in for ListenableWorker.Result
    public static final class Result
    {
        private final Data m_OutputData;

        private Result(Data outputData)
        {
            m_OutputData = outputData;
        }

        /**
         * Only success with output data exists here, whereas WorkManager's Result also offers
         * success(), failure() and retry().
         */
        public static Result success(Data outputData)
        {
            return new Result(outputData);
        }

        @Override
        public String toString()
        {
            return "Success {" + m_OutputData + "}";
        }
    }
}
