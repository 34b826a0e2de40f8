// Stand-in for androidx.work.WorkManager (AndroidX WorkManager): runs each request's worker on the main looper after its initial delay.
package androidx.work;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public final class WorkManager
{
    private static final String TAG = "WorkManager";
    private static WorkManager m_Instance;

    private final Context m_Context;
    private final Handler m_Handler = new Handler(Looper.getMainLooper());
    // Work not yet run, in the order it was enqueued
    private final List<Pending> m_Pending = new ArrayList<>();

    private final class Pending
    {
        final OneTimeWorkRequest m_Request;
        final String m_UniqueName;
        final Runnable m_Run = () -> run(this);

        Pending(OneTimeWorkRequest request, String uniqueName)
        {
            m_Request = request;
            m_UniqueName = uniqueName;
        }
    }

    private WorkManager(Context context)
    {
        m_Context = context;
    }

    // One instance per application, so a new application (a new Robolectric test) starts with no pending work
    @Deprecated
    public static synchronized WorkManager getInstance()
    {
        Context application;
        try
        {
            application = (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        }
        catch (ReflectiveOperationException e)
        {
            throw new IllegalStateException("WorkManager: no application", e);
        }
        if (application == null)
            throw new IllegalStateException("WorkManager is not initialized: no application");
        if (m_Instance == null || m_Instance.m_Context != application)
            m_Instance = new WorkManager(application);
        return m_Instance;
    }

    public void enqueue(OneTimeWorkRequest request)
    {
        post(new Pending(request, null));
    }

    // REPLACE: pending work of that name is cancelled
    public void enqueueUniqueWork(String uniqueWorkName, ExistingWorkPolicy existingWorkPolicy, OneTimeWorkRequest request)
    {
        // The policy argument is ignored and pending work of that name is always cancelled, which
        // matches WorkManager only for REPLACE.
        cancelUniqueWork(uniqueWorkName);
        post(new Pending(request, uniqueWorkName));
    }

    public void cancelUniqueWork(String uniqueWorkName)
    {
        for (Pending pending : new ArrayList<>(m_Pending))
        {
            if (uniqueWorkName.equals(pending.m_UniqueName))
                cancel(pending);
        }
    }

    public void cancelAllWorkByTag(String tag)
    {
        for (Pending pending : new ArrayList<>(m_Pending))
        {
            if (pending.m_Request.m_Tags.contains(tag))
                cancel(pending);
        }
    }

    private void post(Pending pending)
    {
        // Pending work lives only in memory, whereas WorkManager persists enqueued work so that it
        // survives process death.
        m_Pending.add(pending);
        m_Handler.postDelayed(pending.m_Run, pending.m_Request.m_DelayMillis);
    }

    private void cancel(Pending pending)
    {
        m_Handler.removeCallbacks(pending.m_Run);
        m_Pending.remove(pending);
    }

    private void run(Pending pending)
    {
        m_Pending.remove(pending);
        Class<? extends Worker> workerClass = pending.m_Request.m_WorkerClass;
        try
        {
            // doWork runs synchronously on the main looper, whereas WorkManager runs a Worker's
            // doWork on a background executor.
            Worker worker = workerClass.getConstructor(Context.class, WorkerParameters.class)
                    .newInstance(m_Context, new WorkerParameters(pending.m_Request.m_InputData));
            Log.d(TAG, "Worker result " + workerClass.getName() + ": " + worker.doWork());
        }
        catch (ReflectiveOperationException | RuntimeException e)
        {
            Log.e(TAG, "Work failed: " + workerClass.getName(), e);
        }
    }
}
