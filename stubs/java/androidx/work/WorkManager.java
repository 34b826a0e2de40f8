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
    // Work not yet run, in the order it was enqueued; of work with one unique name only the first is posted (APPEND chains)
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
        post(add(request, null));
    }

    public void enqueueUniqueWork(String uniqueWorkName, ExistingWorkPolicy existingWorkPolicy, OneTimeWorkRequest request)
    {
        if (first(uniqueWorkName) != null)
        {
            if (existingWorkPolicy == ExistingWorkPolicy.KEEP)
                return;
            if (existingWorkPolicy == ExistingWorkPolicy.APPEND)
            {
                add(request, uniqueWorkName);
                return;
            }
            cancelUniqueWork(uniqueWorkName);
        }
        post(add(request, uniqueWorkName));
    }

    public void cancelUniqueWork(String uniqueWorkName)
    {
        Pending head = first(uniqueWorkName);
        if (head != null)
            cancel(head);
    }

    public void cancelAllWorkByTag(String tag)
    {
        for (Pending pending : new ArrayList<>(m_Pending))
        {
            if (pending.m_Request.m_Tags.contains(tag))
                cancel(pending);
        }
    }

    private Pending add(OneTimeWorkRequest request, String uniqueName)
    {
        Pending pending = new Pending(request, uniqueName);
        m_Pending.add(pending);
        return pending;
    }

    private void post(Pending pending)
    {
        m_Handler.postDelayed(pending.m_Run, pending.m_Request.m_DelayMillis);
    }

    private Pending first(String uniqueName)
    {
        for (Pending pending : m_Pending)
        {
            if (uniqueName != null && uniqueName.equals(pending.m_UniqueName))
                return pending;
        }
        return null;
    }

    // Cancels the work and, as with real WorkManager, the unique work appended after it
    private void cancel(Pending pending)
    {
        int at = m_Pending.indexOf(pending);
        if (at < 0)
            return;
        for (Pending later : new ArrayList<>(m_Pending.subList(at, m_Pending.size())))
        {
            if (later == pending || (pending.m_UniqueName != null && pending.m_UniqueName.equals(later.m_UniqueName)))
            {
                m_Handler.removeCallbacks(later.m_Run);
                m_Pending.remove(later);
            }
        }
    }

    private void run(Pending pending)
    {
        m_Pending.remove(pending);
        Class<? extends Worker> workerClass = pending.m_Request.m_WorkerClass;
        try
        {
            Worker worker = workerClass.getConstructor(Context.class, WorkerParameters.class)
                    .newInstance(m_Context, new WorkerParameters(pending.m_Request.m_InputData));
            Log.d(TAG, "Worker result " + workerClass.getName() + ": " + worker.doWork());
        }
        catch (ReflectiveOperationException | RuntimeException e)
        {
            Log.e(TAG, "Work failed: " + workerClass.getName(), e);
        }
        Pending next = first(pending.m_UniqueName);
        if (next != null)
            post(next);
    }
}
