// Stand-in for com.google.android.gms.games.AnnotatedData (Play Games Services v2): the data a load returned.
package com.google.android.gms.games;

public class AnnotatedData<T>
{
    private final T m_Data;

    AnnotatedData(T data)
    {
        m_Data = data;
    }

    public T get()
    {
        return m_Data;
    }
}
