// Stand-in for com.google.android.gms.tasks.Tasks: completed tasks and a task that waits for others.
package com.google.android.gms.tasks;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class Tasks
{
    public static <TResult> Task<TResult> forResult(TResult result)
    {
        TaskCompletionSource<TResult> source = new TaskCompletionSource<>();
        source.setResult(result);
        return source.getTask();
    }

    public static <TResult> Task<TResult> forException(Exception exception)
    {
        TaskCompletionSource<TResult> source = new TaskCompletionSource<>();
        source.setException(exception);
        return source.getTask();
    }

    // Completes, always successfully, once every task has completed
    public static Task<List<Task<?>>> whenAllComplete(Collection<? extends Task<?>> tasks)
    {
        TaskCompletionSource<List<Task<?>>> source = new TaskCompletionSource<>();
        List<Task<?>> all = new ArrayList<>(tasks);
        int[] pending = { all.size() };
        if (all.isEmpty())
            source.setResult(all);
        for (Task<?> task : all)
        {
            ((Task<Object>) task).addOnCompleteListener(done -> {
                if (--pending[0] == 0)
                    source.setResult(all);
            });
        }
        return source.getTask();
    }
}
