// Stand-in for androidx.work.OneTimeWorkRequest (AndroidX WorkManager): which worker to run, after what delay, with what input and tags.
package androidx.work;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;

public final class OneTimeWorkRequest
{
    final Class<? extends Worker> m_WorkerClass;
    final long m_DelayMillis;
    final Data m_InputData;
    final Set<String> m_Tags;

    private OneTimeWorkRequest(Builder builder)
    {
        m_WorkerClass = builder.m_WorkerClass;
        m_DelayMillis = builder.m_DelayMillis;
        m_InputData = builder.m_InputData;
        m_Tags = new HashSet<>(builder.m_Tags);
    }

    public static final class Builder
    {
        private final Class<? extends Worker> m_WorkerClass;
        private long m_DelayMillis;
        private Data m_InputData = new Data.Builder().build();
        private final Set<String> m_Tags = new HashSet<>();

        public Builder(Class<? extends Worker> workerClass)
        {
            m_WorkerClass = workerClass;
            m_Tags.add(workerClass.getName());
        }

        public Builder setInitialDelay(long duration, TimeUnit timeUnit)
        {
            m_DelayMillis = timeUnit.toMillis(duration);
            return this;
        }

        public Builder setInputData(Data inputData)
        {
            m_InputData = inputData;
            return this;
        }

        public Builder addTag(String tag)
        {
            m_Tags.add(tag);
            return this;
        }

        public OneTimeWorkRequest build()
        {
            return new OneTimeWorkRequest(this);
        }
    }
}
