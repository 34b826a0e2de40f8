// Stand-in for com.google.android.gms.tasks.Task (Google Play services tasks, served only as .aar).
// A task completes once, through TaskCompletionSource; its listeners run after that, on the main thread.
package com.google.android.gms.tasks;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class Task<TResult>
{
    private boolean m_Complete;
    private TResult m_Result;
    private Exception m_Exception;
    private final List<OnCompleteListener<TResult>> m_Listeners = new ArrayList<>();

    public boolean isSuccessful()
    {
        return m_Complete && m_Exception == null;
    }

    /**
     * Unlike Play services, an incomplete task returns null instead of throwing, and a failed one
     * throws IllegalStateException rather than RuntimeExecutionException.
     */
    public TResult getResult()
    {
        if (m_Exception != null)
            throw new IllegalStateException(m_Exception);
        return m_Result;
    }

    public Exception getException()
    {
        return m_Exception;
    }

    public synchronized Task<TResult> addOnCompleteListener(OnCompleteListener<TResult> listener)
    {
        if (m_Complete)
            post(listener);
        else
            m_Listeners.add(listener);
        return this;
    }

    /**
     * The activity is ignored here; Play services removes such a listener when the activity stops.
     */
    public Task<TResult> addOnCompleteListener(Activity activity, OnCompleteListener<TResult> listener)
    {
        return addOnCompleteListener(listener);
    }

    public Task<TResult> addOnSuccessListener(OnSuccessListener<? super TResult> listener)
    {
        return addOnCompleteListener(task -> {
            if (task.isSuccessful())
                listener.onSuccess(task.getResult());
        });
    }

    public Task<TResult> addOnFailureListener(OnFailureListener listener)
    {
        return addOnCompleteListener(task -> {
            if (!task.isSuccessful())
                listener.onFailure(task.getException());
        });
    }

    synchronized void complete(TResult result, Exception exception)
    {
        if (m_Complete)
            throw new IllegalStateException("Task is already complete");
        m_Complete = true;
        m_Result = result;
        m_Exception = exception;
        for (OnCompleteListener<TResult> listener : m_Listeners)
            post(listener);
        m_Listeners.clear();
    }

    private void post(OnCompleteListener<TResult> listener)
    {
        new Handler(Looper.getMainLooper()).post(() -> listener.onComplete(this));
    }
}
