// Stand-in for androidx.work.Data (AndroidX WorkManager): an immutable set of string values handed to a worker.
package androidx.work;

import java.util.HashMap;
import java.util.Map;

public final class Data
{
    private final Map<String, String> m_Values;

    private Data(Map<String, String> values)
    {
        m_Values = new HashMap<>(values);
    }

    public String getString(String key)
    {
        return m_Values.get(key);
    }

    @Override
    public String toString()
    {
        return "Data " + m_Values;
    }

    public static final class Builder
    {
        private final Map<String, String> m_Values = new HashMap<>();

        public Builder putString(String key, String value)
        {
            m_Values.put(key, value);
            return this;
        }

        public Data build()
        {
            // No size check, unlike WorkManager, whose build throws past 10240 serialized bytes.
            return new Data(m_Values);
        }
    }
}
